package ru.tornevex.ffconfig3lite;

import android.os.Handler;

/** Snowflake read for UsefulFragment: the IPC read with DID DE07, bit 0 of its first byte. */
public class IpcReadSequence extends IpcSettingReader {

    public IpcReadSequence(Handler handler) {
        super(handler, "03 22 DE 07 00 00 00 00 \r");
    }

    @Override
    void show(String data) {
        AppState.snowFlakeChecked = bit(data, 0);
        handler.post(() -> UsefulFragment.snowFlakeSwitch.setChecked(AppState.snowFlakeChecked));
    }
}
