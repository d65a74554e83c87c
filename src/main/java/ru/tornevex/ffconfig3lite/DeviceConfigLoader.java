package ru.tornevex.ffconfig3lite;

import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Turns a read SYNC3 DE01 value, passed as description, into its display text for every
 * Sync3De01ConfigFragment row whose key matches. Only mode 0 does anything. Must run on the UI
 * thread.
 */
public class DeviceConfigLoader implements Runnable {

    int mode;
    String key;
    String description;

    public DeviceConfigLoader(int mode, String key, String description) {
        this.mode = mode;
        this.key = key;
        this.description = description;
    }

    @Override
    public void run() {
        if (mode == 0) {
            showValue(Sync3De01ConfigFragment.menuEntries, MainActivity.databaseHelper.getSync3DE01NRows("'" + key + "'"),
                    Sync3De01ConfigFragment.menuItems, Sync3De01ConfigFragment.adapter, key, description);
        }
    }

    /**
     * Rewrites every row of a SYNC screen whose key (column 0 of rows) equals key. options holds
     * the key's option table: column 0 the raw value, column 1 its text. With no match the row
     * shows Unknown; an empty table keeps the raw value.
     */
    static void showValue(String[][] rows, String[][] options, ArrayList<HashMap<String, Object>> items,
                          SimpleAdapter adapter, String key, String value) {
        for (int i = 0; i < rows.length; i++) {
            if (key.equals(rows[i][0])) {
                String text = value;
                for (int j = 0; j < options.length; j++) {
                    if (value.equals(options[j][0])) {
                        text = options[j][1];
                        break;
                    }
                    if (j == options.length - 1) {
                        text = MainActivity.appContext.getResources().getString(R.string.Unknown);
                    }
                }
                HashMap<String, Object> row = new HashMap<>();
                row.put("name", key);
                row.put("name2", rows[i][1]);
                row.put("description", "" + text);
                items.set(i, row);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
