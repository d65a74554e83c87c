/*
 * Connects over Wi-Fi, opens the toolbox's first tool and reads the BCM data block after
 * confirming. The test then checks the field's hex text and that the same text comes back from the
 * one backup the read stored.
 */
package ru.tornevex.ffconfig3lite;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.AdapterStandIn;

@RunWith(RobolectricTestRunner.class)
public class BcmDataReadTest {

    @Test
    public void readFromTheBcmToolShowsTheDataBlock() throws Exception {
        AdapterStandIn standIn = new AdapterStandIn(0, true);
        standIn.start();
        try {
            MainActivity activity = AppTestSupport.launch(standIn).get();
            AppTestSupport.connectWifi(activity);
            activity.onNavigationItemSelected(AppTestSupport.menuItem(activity, R.id.nav_toolbox));
            // The tools list, and later the BCM screen, are waited for through AppState flags
            // rather than assumed after the click.
            AppTestSupport.waitFor("tools list", () -> AppState.toolsVisible);
            ListView tools = activity.findViewById(R.id.listViewMenuCC);
            tools.performItemClick(null, 0, 0);
            AppTestSupport.waitFor("BCM screen", () -> AppState.bcmSelected);

            AppTestSupport.clickOption(activity, R.id.readBcm);
            AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
            AppTestSupport.waitFor("block shown", () -> BcmFragment.configEdit.length() > 0);

            // The 52 bytes of 726 DE04, as hex digits without spaces.
            String shown = BcmFragment.configEdit.getText().toString();
            // 52 bytes at two hex digits each, with no separators, give 104 characters, so
            // substring(98) holds the last three bytes.
            assertEquals(104, shown.length());
            assertEquals("7F848B92", shown.substring(0, 8));
            assertEquals("D4DBE2", shown.substring(98));

            // The read stored the block as the screen's one backup, which loads back into the field.
            BcmFragment.configEdit.setText("");
            // The field was just cleared, so the final equality shows the backup refilled it, not
            // the earlier read.
            AppTestSupport.clickMainMenu(AppTestSupport.text(R.string.backup));
            ListView files = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            // A single entry means the read kept one backup file for this screen.
            assertEquals(1, files.getCount());
            files.setItemChecked(0, true);
            AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals(shown, BcmFragment.configEdit.getText().toString());
        } finally {
            standIn.close();
        }
    }
}
