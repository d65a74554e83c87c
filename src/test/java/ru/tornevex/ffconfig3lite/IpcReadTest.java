/*
 * Drives the IPC tool screen through one read and two backup loads. After connecting and opening
 * the IPC entry of the tools list, it reads the six 4-byte blocks and the odometer. It then writes
 * a 48-digit ipc.txt into the backup folder and loads it from the Backup menu. Finally it loads
 * the backup that the read saved, checking that the rows change each time.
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

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import stubs.AdapterStandIn;

@RunWith(RobolectricTestRunner.class)
public class IpcReadTest {

    @Test
    public void readShowsTheSixBlocksAndTheOdometerAndABackupReplacesThem() throws Exception {
        AdapterStandIn standIn = new AdapterStandIn(0, true);
        standIn.start();
        try {
            MainActivity activity = AppTestSupport.launch(standIn).get();
            AppTestSupport.connectWifi(activity);
            activity.onNavigationItemSelected(AppTestSupport.menuItem(activity, R.id.nav_toolbox));
            AppTestSupport.waitFor("tools list", () -> AppState.toolsVisible);
            ((ListView) activity.findViewById(R.id.listViewMenuCC)).performItemClick(null, 1, 1);
            AppTestSupport.waitFor("IPC screen", () -> AppState.ipcSelected);

            AppTestSupport.clickOption(activity, R.id.readIpc);
            AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
            // The wait needs both conditions: the odometer field has text and readInProgress is
            // clear, so the rows are final when they are checked.
            AppTestSupport.waitFor("read done", () -> IpcFragment.odoEdit.length() > 0 && !AppState.readInProgress);

            // 720 DE00 in six 4-byte blocks; DD01 01 E2 40 is 123456.
            assertEquals("9CA3AAB1", row(0).get("description"));
            assertEquals("282F363D", row(5).get("description"));
            assertEquals(IpcFragment.toolNames[5], row(5).get("name"));
            assertEquals("123456", IpcFragment.odoEdit.getText().toString());

            // A saved IPC backup (48 digits, in its own folder, beside the read's) replaces the six rows.
            File backup = new File(activity.getExternalFilesDir(AppState.backupIpcDir), "ipc.txt");
            // The 48 hex digits make six 8-digit rows, alternating 01234567 and 89ABCDEF, so row 0
            // is 01234567 and row 5 is 89ABCDEF.
            Files.write(backup.toPath(), "0123456789ABCDEF0123456789ABCDEF0123456789ABCDEF".getBytes());
            AppTestSupport.clickMainMenu(AppTestSupport.text(R.string.backup));
            ListView saved = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            // The test does not rely on the order of the two files; it looks up which position
            // holds ipc.txt and checks that one.
            saved.setItemChecked("ipc.txt".equals(saved.getItemAtPosition(0)) ? 0 : 1, true);
            AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals("01234567", row(0).get("description"));
            assertEquals("89ABCDEF", row(5).get("description"));

            // The read stored its six blocks as a backup too (the other name), which loads them back.
            AppTestSupport.clickMainMenu(AppTestSupport.text(R.string.backup));
            ListView files = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            // The list holds exactly two files: ipc.txt and the file the read saved.
            assertEquals(2, files.getCount());
            // Checks the row that is not ipc.txt, which is the read's own backup.
            files.setItemChecked("ipc.txt".equals(files.getItemAtPosition(0)) ? 1 : 0, true);
            AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals("9CA3AAB1", row(0).get("description"));
            assertEquals("282F363D", row(5).get("description"));
        } finally {
            standIn.close();
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> row(int position) {
        return (Map<String, Object>) IpcFragment.toolList.getItemAtPosition(position);
    }
}
