/*
 * Connects over Wi-Fi to an AdapterStandIn, opens the BCM configuration screen and reads it after
 * the usage warning. The test checks the 254 address rows and the block kept in
 * AppState.configBackup. It then changes a row and reloads the read's backup. A final write
 * attempt ends in an offer of the full version, and no write request is sent.
 */
package ru.tornevex.ffconfig3lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubs.AdapterStandIn;

@RunWith(RobolectricTestRunner.class)
public class BcmConfigReadTest {

    @Test
    public void readAfterTheWarningFillsTheRowsAndWriteEndsInTheUpsell() throws Exception {
        AdapterStandIn standIn = new AdapterStandIn(0, true);
        standIn.start();
        try {
            MainActivity activity = AppTestSupport.launch(standIn).get();
            AppTestSupport.connectWifi(activity);
            activity.onNavigationItemSelected(AppTestSupport.menuItem(activity, R.id.nav_configuration));
            AppTestSupport.waitFor("config screen", () -> AppState.configScreenActive);

            AppTestSupport.clickOption(activity, R.id.read);
            assertEquals(AppTestSupport.text(R.string.Vnimanie_Ispolzovanie), AppTestSupport.dialogMessage());
            AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
            // The wait ends when the last row, address 254, has a description.
            AppTestSupport.waitFor("rows filled", () -> !"".equals(row(253).get("description")));

            // Address 1 is byte 258 of the block (DE02's third byte), address 254 is DE03's last.
            assertEquals("4D", row(0).get("description"));
            assertEquals("Address 1", row(0).get("name2"));
            assertEquals("D7", row(253).get("description"));
            // 1024 hex characters are 512 bytes. With address 1 at byte 258, address 254 falls at
            // byte 258 + 253 = 511, the block's last byte.
            assertEquals(1024, AppState.configBackup.length());

            // The read stored the block as the screen's one backup: after a row is changed,
            // loading it shows the read's values again.
            ListView list = ConfigFragment.listView;
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().setItemChecked(90, true);
            // Position 90 of the 00..FF option list is 5A (90 decimal), so the row differs from
            // the read's 4D before the backup is reloaded.
            AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals("5A", row(0).get("description"));
            AppTestSupport.clickMainMenu(AppTestSupport.text(R.string.backup));
            ListView files = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            // A single entry means the read left exactly one backup for this screen.
            assertEquals(1, files.getCount());
            files.setItemChecked(0, true);
            AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals("4D", row(0).get("description"));
            assertEquals("D7", row(253).get("description"));

            // Write asks, then offers the full version and its market page; nothing is written.
            AppTestSupport.clickOption(activity, R.id.write);
            AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
            TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
            assertEquals(AppTestSupport.text(R.string.Dostupno_v_polnoi), title.getText().toString());
            AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
            // Accepting the offer starts an activity whose data is the full version's market page.
            assertEquals(Uri.parse("market://details?id=ru.tornevex.ffconfig3"), shadowOf(activity).getNextStartedActivity().getData());
            // No recorded request may have 2E as its second space-separated token; this is how the
            // test confirms nothing was written.
            assertTrue(standIn.requests.stream().noneMatch(r -> r.split(" ")[1].equals("2E")));
        } finally {
            standIn.close();
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> row(int position) {
        // Each list item is a map from column key to value. The cast is unchecked because the list
        // returns Object.
        return (Map<String, Object>) ConfigFragment.listView.getItemAtPosition(position);
    }
}
