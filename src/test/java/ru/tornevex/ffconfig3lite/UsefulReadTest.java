package ru.tornevex.ffconfig3lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.AdapterStandIn;

/** The read buttons of the useful-settings screen, against the stand-in's IPC (720), PCM and BCM. */
@RunWith(RobolectricTestRunner.class)
public class UsefulReadTest {

    @Test
    public void eachReadShowsWhatTheModulesHold() throws Exception {
        AdapterStandIn standIn = new AdapterStandIn(0, true);
        standIn.start();
        try {
            MainActivity activity = AppTestSupport.launch(standIn).get();
            AppTestSupport.connectWifi(activity);
            activity.onNavigationItemSelected(AppTestSupport.menuItem(activity, R.id.nav_useful));
            shadowOf(Looper.getMainLooper()).idle();

            // One setting each: the switch shows bit 0 of the first byte (DE07 14, DE09 15,
            // DE10 17, DE13 19; PCM DE01 01).
            UsefulFragment.snowFlakeSwitch.performClick();
            Object[][] settings = {
                    {R.id.buttonReadSnowFlake, IpcReadSequence.class, UsefulFragment.snowFlakeSwitch, false},
                    {R.id.buttonReadStMode, IpcConfigReadThread2.class, UsefulFragment.stModeSwitch, true},
                    {R.id.buttonReadLitersPerHour, LitersPerHourThread.class, UsefulFragment.litersPerHourSwitch, true},
                    {R.id.buttonReadKeyInIgnition, IpcConfigReadThread.class, UsefulFragment.keyInIgnitionSwitch, true},
                    {R.id.buttonReadFastStart, FastStartReadThread.class, UsefulFragment.fastStartSwitch, true},
            };
            for (Object[] setting : settings) {
                read(activity, (Integer) setting[0], (Class<?>) setting[1]);
                assertEquals(setting[3], ((SwitchCompat) setting[2]).isChecked());
            }

            // DE21 1B 2B 3B 4B: bit i ticks language i in the language choice (rows on screen).
            read(activity, R.id.buttonReadLanguageSelect, IpcLanguageReadThread.class);
            activity.findViewById(R.id.buttonLanguageSelect).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ListView languages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            boolean[] bits = {true, true, false, true, false, false, true, false, true, true};
            assertEquals(bits.length, languages.getCount());
            assertTrue(languages.getChildCount() > 3);
            for (int i = 0; i < languages.getChildCount(); i++) assertEquals(bits[i], languages.isItemChecked(i));
            AppTestSupport.tapDialogButton(DialogInterface.BUTTON_NEGATIVE);

            // The others end with the request for the cluster's type (DE44 answered: the fourth),
            // or get the BCM's access without the "no access" message (BcmDataReadTest: the block).
            Object[][] readers = {
                    {R.id.buttonReadUsefulPump, IpcReadThread.class, "720 22 DC 75"},
                    {R.id.buttonReadChimeBelt, IpcReadThread2.class, "720 22 DE 0E"},
                    {R.id.buttonReadChimeBeltLamp, ReadIpcChimeBeltLampThread.class, "720 22 DE 44"},
                    {R.id.buttonReadComp2On, IpcReadThread3.class, "720 22 DE 13"},
                    {R.id.buttonReadCompass, IpcReaderThread.class, "720 22 DE 02"},
                    {R.id.buttonReadComp2, IpcSyncThread.class, "720 22 DE 41"},
                    {R.id.buttonReadComp1, ReadIpcComp1Thread.class, "720 22 DE 40"},
                    {R.id.buttonReadCruise, Sync3De02ReadThread.class, "720 22 DE 03"},
                    {R.id.buttonReadFordLogo, Sync3De03ReadThread.class, "720 22 DE 05"},
                    {R.id.buttonReadUseful, BcmConfigReader.class, "726 22 DE 04"},
                    {R.id.buttonReadRemoteControl, BcmReadThread.class, "726 27 03"},
                    {R.id.buttonReadUseful2, ProcedureThread.class, "726 27 03"},
            };
            for (Object[] reader : readers) {
                read(activity, (Integer) reader[0], (Class<?>) reader[1]);
                assertEquals(reader[2], standIn.requests.get(standIn.requests.size() - 1));
            }
        } finally {
            standIn.close();
        }
    }

    /** Taps a read button, confirms, waits for its reader to end and checks no error was shown. */
    private static void read(MainActivity activity, int button, Class<?> reader) {
        activity.findViewById(button).performClick();
        AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitForThreadsOf(reader);
        assertNull(reader.getSimpleName(), AppTestSupport.dialogMessage());
    }
}
