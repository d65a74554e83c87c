/*
 * Opens the toolbox with no adapter and taps its first tool. It then writes a file into the BCM
 * backup folder and chooses that file from the menu's backup dialog.
 */
package ru.tornevex.ffconfig3lite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The BCM tool screen's backup: a 104-digit data block loads into the screen's field. */
@RunWith(RobolectricTestRunner.class)
public class BcmBackupTest {

    @Test
    public void aBcmBackupLoadsIntoTheDataField() throws Exception {
        MainActivity activity = AppTestSupport.launch(null).get();
        activity.onNavigationItemSelected(AppTestSupport.menuItem(activity, R.id.nav_toolbox));
        // Idling the main looper runs what the navigation posted, so the tools list is in place
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView tools = activity.findViewById(R.id.listViewMenuCC);
        shadowOf(tools).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();

        // Six 16-digit runs plus 8 digits make 104 hex digits.
        String block = "0123456789ABCDEF".repeat(6) + "01234567";
        Files.write(new File(activity.getExternalFilesDir(AppState.backupBcmDir), "bcm.txt").toPath(), block.getBytes());
        AppTestSupport.clickMainMenu(AppTestSupport.text(R.string.backup));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().setItemChecked(0, true);
        // Confirming with the first file checked loads it, so the field must then hold exactly the
        // file's text.
        AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertEquals(block, BcmFragment.configEdit.getText().toString());
    }
}
