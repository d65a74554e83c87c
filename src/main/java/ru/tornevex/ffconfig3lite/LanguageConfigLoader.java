/*
 * Shows a SYNC3 DE02 value: in mode 0, showValue rewrites the database rows for the quoted key in
 * Sync3De02ConfigFragment's list; any other mode changes nothing.
 */
package ru.tornevex.ffconfig3lite;

/**
 * DeviceConfigLoader for SYNC3 DE02: rewrites the matching Sync3De02ConfigFragment rows.
 */
public class LanguageConfigLoader extends DeviceConfigLoader {

    public LanguageConfigLoader(int mode, String key, String description) {
        super(mode, key, description);
    }

    @Override
    public void run() {
        if (mode == 0) {
            showValue(Sync3De02ConfigFragment.menuItems, MainActivity.databaseHelper.getSync3DE02NRows("'" + key + "'"),
                    Sync3De02ConfigFragment.menuEntries, Sync3De02ConfigFragment.adapter, key, description);
        }
    }
}
