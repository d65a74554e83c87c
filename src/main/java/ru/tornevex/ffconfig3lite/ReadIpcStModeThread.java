package ru.tornevex.ffconfig3lite;

import android.os.Handler;

/** ST mode read for UsefulFragment: the IPC read with DID DE09, bit 0 of its first byte. */
public class ReadIpcStModeThread extends IpcSettingReader {

    public ReadIpcStModeThread(Handler handler) {
        super(handler, "03 22 DE 09 00 00 00 00 \r");
    }

    @Override
    void show(String data) {
        AppState.stModeChecked = bit(data, 0);
        handler.post(() -> UsefulFragment.stModeSwitch.setChecked(AppState.stModeChecked));
    }
}
