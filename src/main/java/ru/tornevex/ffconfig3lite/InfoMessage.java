/*
 * Replaces one row of InfoFragment.infoItems with an icon, a label and a progress text, then
 * refreshes InfoFragment.adapter. Mode 1 shows the noReadError text with the error icon, mode 2
 * shows the given description with the OK icon, and any other mode changes nothing.
 */
package ru.tornevex.ffconfig3lite;

import java.util.HashMap;

//Сообщение хода чтения
public class InfoMessage implements Runnable {
    int mode;
    private int position;
    String label;
    String description;
    private int errorStyle = 0;
    private int okStyle = 1;

    public InfoMessage(int mode, int position, String label, String description) {
        this.mode = mode;
        this.position = position;
        this.label = label;
        this.description = description;
    }

// Label - строка с названием передаваемых данных, а Description - сообщение хода чтения.

    private void updateItem(int position, int style, String name, String description) {
        HashMap<String, Object> item = new HashMap<>();
        if (style == errorStyle) {
            item.put("name", R.drawable.circle_accent);
        }
        if (style == okStyle) {
            item.put("name", R.drawable.circle5);
        }
        item.put("name2", name);
        item.put("description", description);
        // set needs an existing index, so position must already be a row of infoItems.
        InfoFragment.infoItems.set(position, item);
        InfoFragment.adapter.notifyDataSetChanged();
    }

    public void run() {
        if (mode == 1) {
            description = MainActivity.resources.getString(R.string.noReadError);
            updateItem(position, errorStyle, label, description);
        }
        if (mode == 2) {
            updateItem(position, okStyle, label, description);
        }
    }

}
