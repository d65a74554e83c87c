package ru.tornevex.ffconfig3lite;

import java.util.HashMap;

/**
 * Writes text into one row of IpcFragment's tool list, or into odoEdit for row 6. Rows outside 0-6
 * change nothing. Built with a key (SYNC3 DE00 read), mode 0 shows the value in
 * Sync3De00ConfigFragment's row for that key instead. It touches views, so it must run on the UI
 * thread.
 */
public class IpcRowUpdater implements Runnable {

    int row;
    int index;
    String itemName;
    String text;
    String key;

    public IpcRowUpdater(int row, String text) {
        this.row = row;
        this.text = text;
    }

    public IpcRowUpdater(int mode, String key, String text) {
        this(mode, text);
        this.key = key;
    }

    private void updateMenuItem(int index, String name, String description) {
        HashMap<String, Object> menuItem;

        menuItem = new HashMap<String, Object>();
        menuItem.put("name", name);
        // "" + turns a null description into the text "null". The new map has no name2 entry.
        menuItem.put("description", ""+description);
        IpcFragment.toolItems.set(index, menuItem);
        IpcFragment.toolAdapter.notifyDataSetChanged();

    }

    @Override
    public void run() {
        if (key != null) {
            if (row == 0) DeviceConfigLoader.showValue(Sync3De00ConfigFragment.menuData, MainActivity.databaseHelper.getSync3DE00NRows("'" + key + "'"),
                    Sync3De00ConfigFragment.menuItems, Sync3De00ConfigFragment.menuAdapter, key, text);
            return;
        }
        if (row==0) {
            // index and itemName only record the last update; updateMenuItem receives its
            // arguments directly.
            index = 0;
            itemName = IpcFragment.toolNames[0];
            updateMenuItem(0, itemName, text);
        }
        if (row==1) {
            index = 1;
            itemName = IpcFragment.toolNames[1];
            updateMenuItem(1, itemName, text);
        }
        if (row==2) {
            index = 2;
            itemName = IpcFragment.toolNames[2];
            updateMenuItem(2, itemName, text);
        }
        if (row==3) {
            index = 3;
            itemName = IpcFragment.toolNames[3];
            updateMenuItem(3, itemName, text);
        }
        if (row==4) {
            index = 4;
            itemName = IpcFragment.toolNames[4];
            updateMenuItem(4, itemName, text);
        }
        if (row==5) {
            index = 5;
            itemName = IpcFragment.toolNames[5];
            updateMenuItem(5, itemName, text);
        }
        if (row==6) {
            IpcFragment.odoEdit.setText(text);
        }

    }
}
