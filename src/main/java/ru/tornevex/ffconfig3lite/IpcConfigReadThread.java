package ru.tornevex.ffconfig3lite;

import android.os.Handler;

/** Key-in-ignition read for UsefulFragment: the IPC read with DID DE13, bit 0 of its first byte. */
public class IpcConfigReadThread extends IpcSettingReader {

    public IpcConfigReadThread(Handler handler) {
        super(handler, "03 22 DE 13 00 00 00 00 \r");
    }

    @Override
    void show(String data) {
        AppState.keyInIgnitionChecked = bit(data, 0);
        handler.post(() -> UsefulFragment.keyInIgnitionSwitch.setChecked(AppState.keyInIgnitionChecked));
    }
}
