package ru.tornevex.ffconfig3lite;

import java.util.HashMap;

/**
 * Translates a stored option code, passed as description, into its display name for every
 * Sync2De00ConfigFragment row whose key matches. Only mode 0 does anything.
 */
public class ItemValueLoader implements Runnable {

    String key;
    String description;
    String secondaryName;
    int position;
    int mode;

    private static String[][] cachedRows;

    public ItemValueLoader(int mode, String key, String description) {
        this.mode = mode;
        position = position;
        this.key = key;
        secondaryName = secondaryName;
        this.description = description;
    }

    /**
     * notifyDataSetChanged must run on the main thread, so this runnable has to be run there.
     */
    private void updateEntry(String name, String secondName, int index, String text) {
        HashMap<String, Object> row = new HashMap<>();
        row.put("name", name);
        row.put("name2", secondName);
        row.put("description", "" + text);
        Sync2De00ConfigFragment.menuItems.set(index, row);
        Sync2De00ConfigFragment.adapter.notifyDataSetChanged();
    }

    @Override
    public void run() {
        if (mode == 0) {
            for (int i = 0; i < Sync2De00ConfigFragment.menuData.length; i++) {
                if (key.equals(Sync2De00ConfigFragment.menuData[i][0])) {
                    secondaryName = Sync2De00ConfigFragment.menuData[i][1];

                    cachedRows = MainActivity.databaseHelper.getSync2DE00NRows("'" + Sync2De00ConfigFragment.menuData[i][0] + "'");

                    // With no match, reaching the last row sets the Unknown string. An empty
                    // option list leaves the raw code unchanged. The code itself stays in
                    // description for the next matching row.
                    String text = description;
                    for (int j = 0; j < cachedRows.length; j++) {
                        if (description.equals(cachedRows[j][0])) {
                            text = cachedRows[j][1];
                        } else if (j == cachedRows.length - 1) {
                            text = MainActivity.appContext.getResources().getString(R.string.Unknown);
                        } else {
                            continue;
                        }
                        break;
                    }
                    updateEntry(key, secondaryName, i, text);
                }
            }
        }
    }
}
