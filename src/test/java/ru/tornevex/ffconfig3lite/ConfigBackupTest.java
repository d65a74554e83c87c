/*
 * Each test starts from a freshly launched activity that shows the configuration fragment, after
 * clearing the static state a previous test leaves. Backups are files written into the activity's
 * external backupDir. They are listed through the menu's backup dialog and chosen with check,
 * while row reads the map behind a list position.
 */
package ru.tornevex.ffconfig3lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The BCM configuration screen without an adapter: a value chosen on a row, backups. */
@RunWith(RobolectricTestRunner.class)
public class ConfigBackupTest {

    private MainActivity activity;

    @Before
    public void openConfigScreen() {
        MainActivity.database = null; // left open by the class's previous test
        ConfigFragment.listState = null; // and the list it left
        activity = AppTestSupport.launch(null).get();
        activity.onNavigationItemSelected(AppTestSupport.menuItem(activity, R.id.nav_configuration));
        // The test polls until the configuration fragment sits in frame1, since the tests use its
        // static listView.
        AppTestSupport.waitFor("config screen", () -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.frame1) instanceof ConfigFragment);
    }

    @Test
    public void aValueChosenInTheRowDialogShowsOnTheRow() {
        ListView list = ConfigFragment.listView;
        // A click needs the row's view, so the adapter builds one for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Address 1's option list is hex2 from the database: 00..FF.
        check(90);
        // Position 90 in a 00..FF list is 90 decimal, which is 5A.
        assertEquals("5A", row(0).get("description"));
    }

    @Test
    public void theListKeepsItsPlaceWhenTheScreenIsShownAgain() {
        // The selection takes effect only once the looper runs, so the looper is idled before the
        // position is read.
        ConfigFragment.listView.setSelection(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, ConfigFragment.listView.getFirstVisiblePosition());
        activity.onNavigationItemSelected(AppTestSupport.menuItem(activity, R.id.nav_info));
        shadowOf(Looper.getMainLooper()).idle();
        activity.onNavigationItemSelected(AppTestSupport.menuItem(activity, R.id.nav_configuration));
        shadowOf(Looper.getMainLooper()).idle();
        // After leaving for the info screen and coming back, the list must be at position 100
        // again.
        assertEquals(100, ConfigFragment.listView.getFirstVisiblePosition());
    }

    @Test
    public void aBackupLoadsIntoTheRowsAndOneIsDeleted() throws Exception {
        StringBuilder block = new StringBuilder();
        for (int i = 0; i < 512; i++) {
            // Byte n holds n mod 256, so bytes 258 and 511 read 02 and FF.
            block.append(String.format("%02X", i % 256));
        }
        File kept = backup("kept.txt", block.toString());
        // Two identical files let one be deleted while the other is kept.
        File old = backup("old.txt", block.toString());

        check(openBackups().indexOf("kept.txt"));
        // The screen shows bytes 258..511 as addresses 1..254.
        assertEquals("02", row(0).get("description"));
        assertEquals("FF", row(253).get("description"));

        // Files are located by name so the test does not rely on the list's order.
        int position = openBackups().indexOf("old.txt");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().setItemChecked(position, true);
        // The neutral button deletes the checked file instead of loading it.
        AppTestSupport.tapDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(old.exists());
        assertTrue(kept.exists());
    }

    @Test
    public void aBackupOfTheWrongLengthLoadsNothing() throws Exception {
        // This is 511 bytes, one short of the 512 the full block has.
        backup("short.txt", "00".repeat(511));
        check(openBackups().indexOf("short.txt"));
        assertEquals(AppTestSupport.text(R.string.fail_kopii_neveren), ShadowToast.getTextOfLatestToast());
        // An empty description shows the short file filled no row.
        assertEquals("", row(0).get("description"));
    }

    private File backup(String name, String content) throws Exception {
        // The file goes into AppState.backupDir under the activity's external files, the directory
        // the backup dialog lists.
        File file = new File(activity.getExternalFilesDir(AppState.backupDir), name);
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    /** Chooses the menu's backup item; returns the file names its dialog lists. */
    private static List<String> openBackups() {
        AppTestSupport.clickMainMenu(AppTestSupport.text(R.string.backup));
        ListView files = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        String[] names = new String[files.getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = files.getItemAtPosition(i).toString();
        }
        return Arrays.asList(names);
    }

    /** Checks a position of the latest dialog's list and confirms. */
    private static void check(int position) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().setItemChecked(position, true);
        AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static Map<?, ?> row(int position) {
        return (Map<?, ?>) ConfigFragment.listView.getItemAtPosition(position);
    }
}
