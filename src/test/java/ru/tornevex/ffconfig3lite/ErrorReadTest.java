/*
 * Reads the trouble codes of twelve modules over a Wi-Fi connection to an AdapterStandIn and
 * checks each row's text. The test opens one row's description screen from the intent its click
 * starts. It also checks that erasing ends in the full-version offer with no clearing request
 * sent.
 */
package ru.tornevex.ffconfig3lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubs.AdapterStandIn;

@RunWith(RobolectricTestRunner.class)
public class ErrorReadTest {

    @Test
    public void readErrorsShowsCodesAndDescriptionsAndEraseEndsInTheUpsell() throws Exception {
        AdapterStandIn standIn = new AdapterStandIn(0, true);
        standIn.start();
        try {
            MainActivity activity = AppTestSupport.launch(standIn).get();
            AppTestSupport.connectWifi(activity);
            activity.onNavigationItemSelected(AppTestSupport.menuItem(activity, R.id.nav_error));
            AppTestSupport.waitFor("errors screen", () -> ErrorFragment.errorAdapter != null);
            AppTestSupport.clickOption(activity, R.id.readError);
            AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
            // Some poll must see the progress circle strictly between 0 and 100, proving it moves
            // during the read.
            AppTestSupport.waitFor("circle moving", () -> MainActivity.circleProgressBar.getProgress() > 0
                    && MainActivity.circleProgressBar.getProgress() < 100);
            AppTestSupport.waitFor("error read", () -> !MainActivity.waitDialog.isShowing() && !row(11).isEmpty());
            // Codes in a row are comma-separated and end with a full stop. A module without codes
            // shows the noError text.
            String[] codes = {"P0700, P0715.", "P0420.", "U0140.", "U0121.", "C0035, U0155.", "B0001.",
                    "B1318, U0100.", AppTestSupport.text(R.string.noError), "B1211.", "U0100, U0155.", "U0184.", "U0140."};
            for (int i = 0; i < 12; i++) {
                assertEquals(codes[i], row(i));
            }

            // A tap on the door module's row shows its codes with their descriptions.
            ListView list = ErrorFragment.listView;
            // Position 9 holds U0100 and U0155, the codes the description screen must spell out.
            list.performItemClick(list.getAdapter().getView(9, null, list), 9, 9);
            // The click only starts an activity, so ErrorDescription is built from that intent to
            // read its text.
            Intent next = shadowOf(activity).getNextStartedActivity();
            TextView shown = Robolectric.buildActivity(ErrorDescription.class, next).setup().get()
                    .findViewById(R.id.textViewErrorDescription);
            // Each code is followed by a dash, its description and a newline.
            assertEquals("U0100-Lost Communication With ECM/PCM \"A\"\n"
                    + "U0155-Lost Communication With Instrument Panel Cluster (IPC) Control Module\n", shown.getText().toString());

            // Erase asks, then offers the full version and its market page; nothing is cleared.
            AppTestSupport.clickOption(activity, R.id.eraseError);
            AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
            TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
            assertEquals(AppTestSupport.text(R.string.Dostupno_v_polnoi), title.getText().toString());
            AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals(Uri.parse("market://details?id=ru.tornevex.ffconfig3"), shadowOf(activity).getNextStartedActivity().getData());
            // No recorded request may have 14 as its second space-separated token; this is how the
            // test confirms nothing was cleared.
            assertTrue(standIn.requests.stream().noneMatch(r -> r.split(" ")[1].equals("14")));
        } finally {
            standIn.close();
        }
    }

    private static String row(int i) {
        // Each row is a map, and its description entry is the text checked above.
        return (String) ((Map<?, ?>) ErrorFragment.listView.getItemAtPosition(i)).get("description");
    }
}
