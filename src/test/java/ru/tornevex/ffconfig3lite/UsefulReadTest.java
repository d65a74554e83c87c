package ru.tornevex.ffconfig3lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.stream.Collectors;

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
                    {R.id.buttonReadStMode, ReadIpcStModeThread.class, UsefulFragment.stModeSwitch, true},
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

            // The others fill every widget of their group from the answer (the cluster is the
            // fourth type, DE44): a switch from a bit of the first byte, spinners and the pump
            // fields from one byte each (IPC DC75, DE0E, DE44, DE13, DE02, DE41, DE40, DE03,
            // DE05; BCM DE04, DE06, DE05).
            Object[][] groups = {
                    {R.id.buttonReadUsefulPump, IpcReadThread.class, "1 2", new View[] {UsefulFragment.pumpInput, UsefulFragment.accumulatorInput}},
                    {R.id.buttonReadChimeBelt, ReadIpcChimeBeltThread.class, "true", new View[] {UsefulFragment.chimeBeltSwitch}},
                    {R.id.buttonReadChimeBeltLamp, ReadIpcChimeBeltLampThread.class, "true", new View[] {UsefulFragment.chimeBeltLampSwitch}},
                    {R.id.buttonReadComp2On, ReadIpcComp2OnThread.class, "true", new View[] {UsefulFragment.comp2OnSwitch}},
                    {R.id.buttonReadCompass, IpcReaderThread.class, "16", new View[] {UsefulFragment.compassSpinner}},
                    {R.id.buttonReadComp2, ReadIpcComp2Thread.class, "29 45 61 77", new View[] {UsefulFragment.comp2ASpinner,
                            UsefulFragment.comp2BSpinner, UsefulFragment.comp2CSpinner, UsefulFragment.comp2DSpinner}},
                    {R.id.buttonReadComp1, ReadIpcComp1Thread.class, "28 44 60 76", new View[] {UsefulFragment.comp1ASpinner,
                            UsefulFragment.comp1BSpinner, UsefulFragment.comp1CSpinner, UsefulFragment.comp1DSpinner}},
                    {R.id.buttonReadCruise, ReadIpcCruiseRepeaterThread.class, "true true", new View[] {UsefulFragment.cruiseSwitch, UsefulFragment.repeaterSwitch}},
                    {R.id.buttonReadFordLogo, ReadIpcFordLogoThread.class, "true", new View[] {UsefulFragment.fordLogoSwitch}},
                    {R.id.buttonReadUseful, BcmDataReader.class, "true true 132", new View[] {UsefulFragment.autoHeatingSwitch,
                            UsefulFragment.washerLevelSwitch, UsefulFragment.sweepWipeSpinner}},
                    {R.id.buttonReadRemoteControl, BcmReadThread.class, "2 3", new View[] {UsefulFragment.remoteControlUpSpinner,
                            UsefulFragment.remoteControlDownSpinner}},
                    {R.id.buttonReadUseful2, ProcedureThread.class, "true", new View[] {UsefulFragment.rearWipeSwitch}},
            };
            for (Object[] group : groups) {
                read(activity, (Integer) group[0], (Class<?>) group[1]);
                assertEquals(((Class<?>) group[1]).getSimpleName(), group[2], shown((View[]) group[3]));
            }
        } finally {
            standIn.close();
        }
    }

    /** What the widgets show, in order: a switch's state, a spinner's item, a field's text. */
    private static String shown(View[] widgets) {
        return Arrays.stream(widgets).map(w -> w instanceof SwitchCompat ? String.valueOf(((SwitchCompat) w).isChecked())
                : w instanceof Spinner ? String.valueOf(((Spinner) w).getSelectedItem())
                : ((TextView) w).getText().toString()).collect(Collectors.joining(" "));
    }

    /** Taps a read button, confirms, waits for its reader to end and checks no error was shown. */
    private static void read(MainActivity activity, int button, Class<?> reader) {
        activity.findViewById(button).performClick();
        AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitForThreadsOf(reader);
        assertNull(reader.getSimpleName(), AppTestSupport.dialogMessage());
    }
}
