/*
 * Checks the Settings activity opened from the main menu. Its first row opens a dialog whose IP
 * and port are saved to the mysettings preferences and copied to MainActivity.defaultIp and
 * defaultPort. An empty port leaves the saved port unchanged, and rows 1 and 2 start BaudRate and
 * BaudRateElm.
 */
package ru.tornevex.ffconfig3lite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void connectionDialogSavesIpAndPortAndRowsOpenTheBaudRateScreens() {
        MainActivity activity = AppTestSupport.launch(null).get();
        AppTestSupport.clickMainMenu(AppTestSupport.text(R.string.action_settings));
        // Settings is built from the intent that MainActivity started; its static settingsList,
        // ipEdit and portEdit are used once setup is done.
        Settings settings = Robolectric.buildActivity(Settings.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();

        shadowOf(Settings.settingsList).performItemClick(0);
        Settings.ipEdit.setText("127.0.0.1");
        Settings.portEdit.setText("35001");
        AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The defaults null and 0 make the asserts fail if a key was never written.
        SharedPreferences saved = RuntimeEnvironment.getApplication()
                .getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        assertEquals("127.0.0.1", saved.getString("ip", null));
        assertEquals(35001, saved.getInt("port", 0));
        assertEquals("127.0.0.1", MainActivity.defaultIp);
        assertEquals(35001, MainActivity.defaultPort);

        // An empty port is not taken: the port keeps its value, the new IP is saved.
        shadowOf(Settings.settingsList).performItemClick(0);
        Settings.ipEdit.setText("127.0.0.2");
        Settings.portEdit.setText("");
        AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("127.0.0.2", saved.getString("ip", null));
        // The 35001 from the first save remains after the empty port, while ip has become
        // 127.0.0.2.
        assertEquals(35001, saved.getInt("port", 0));
        assertEquals(35001, MainActivity.defaultPort);

        shadowOf(Settings.settingsList).performItemClick(1);
        assertEquals(BaudRate.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Settings.settingsList).performItemClick(2);
        assertEquals(BaudRateElm.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
