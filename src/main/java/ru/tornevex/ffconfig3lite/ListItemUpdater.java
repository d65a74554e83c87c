/*
 * Replaces one row of ErrorFragment's shared error list with a fresh map of icon, name and
 * description chosen from a result code, then asks that list's adapter to redraw.
 */
package ru.tornevex.ffconfig3lite;

import java.util.HashMap;

public class ListItemUpdater implements Runnable {

    int resultCode;
    private int position;
    String name;
    String description;
    private int errorIconKind=0;
    private int okIconKind=1;

    public ListItemUpdater (int resultCode, int position, String name, String description) {
        this.resultCode = resultCode;
        this.position = position;
        this.name = name;
        this.description = description;
    }

    @Override
    public void run() {

        // Codes 0 and 1 replace the given description with a string resource, code 2 keeps the one
        // passed in, and any other code leaves the row untouched.
        if (resultCode ==0) {
            description = MainActivity.resources.getString(R.string.noError);
            updateItem(position, okIconKind, name, description);
        };
        if (resultCode ==1) {
            description = MainActivity.resources.getString(R.string.noReadError);
            updateItem(position, errorIconKind, name, description);
        };
        if (resultCode ==2) {
            updateItem(position, errorIconKind, name, description);
        }

    }

    private void updateItem (int position, int iconKind, String nameCode, String description) {

        HashMap<String, Object> item = new HashMap<>();
        // An iconKind other than 0 or 1 leaves the "name" key unset.
        if (iconKind==0) item.put("name", R.drawable.circle_accent);
        if (iconKind==1) item.put("name", R.drawable.circle5);

        item.put("name2", nameCode);
        item.put("description", description);

        // Throws IndexOutOfBoundsException unless position is within the list's current size.
        ErrorFragment.errorItems.set(position, item);

        ErrorFragment.errorAdapter.notifyDataSetChanged();

    }
}
