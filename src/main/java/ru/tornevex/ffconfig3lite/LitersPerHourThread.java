package ru.tornevex.ffconfig3lite;

import android.os.Handler;

/** Litres-per-hour read for UsefulFragment: the IPC read with DID DE10, bit 0 of its first byte. */
public class LitersPerHourThread extends IpcSettingReader {

    public LitersPerHourThread(Handler handler) {
        super(handler, "03 22 DE 10 00 00 00 00 \r");
    }

    @Override
    void show(String data) {
        AppState.litersPerHourChecked = bit(data, 0);
        handler.post(() -> UsefulFragment.litersPerHourSwitch.setChecked(AppState.litersPerHourChecked));
    }
}
