package ru.tornevex.ffconfig3lite;

import android.os.Handler;

/**
 * Language read for UsefulFragment: the IPC read with DID DE21. Its 4 bytes (8 hex digits) are
 * kept in AppState.vin, which the language choice needs, and bit i of that value ticks language i
 * of R.array.item_languages.
 */
public class IpcLanguageReadThread extends IpcSettingReader {

    public IpcLanguageReadThread(Handler handler) {
        super(handler, "03 22 DE 21 00 00 00 00 \r");
    }

    @Override
    void show(String data) {
        AppState.vin = data.substring(0, 8);
        long value = Long.parseLong(AppState.vin, 16);
        boolean[] languages = new boolean[MainActivity.resources.getStringArray(R.array.item_languages).length];
        for (int i = 0; i < languages.length; i++) {
            languages[i] = (value >> i & 1) == 1;
        }
        AppState.selectedLanguages = languages;
    }
}
