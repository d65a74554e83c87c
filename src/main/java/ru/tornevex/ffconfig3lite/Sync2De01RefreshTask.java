package ru.tornevex.ffconfig3lite;

import java.util.HashMap;

/**
 * Replaces a read parameter value with its display text and updates the matching list entry.
 */
public class Sync2De01RefreshTask implements Runnable{

    /**
     * Static, so one array is shared by every task instance.
     */
    private static String[][] arr = null;
    int paramIndex;
    int mode;
    String itemName;
    String itemValue;
    String itemDescription;

    public Sync2De01RefreshTask(int mode, String itemName, String itemDescription){
        this.mode = mode;
        this.paramIndex = paramIndex;
        this.itemName = itemName;
        this.itemValue = itemValue;
        this.itemDescription = itemDescription;
    }

    private void setDataFields(String name, String value, int index, String desc) {
        HashMap<String, Object> map;
        map = new HashMap<>();
        map.put("name", name);
        map.put("name2", value);
        // Concatenating with "" stores the text "null" rather than null when desc is null.
        map.put("description", "" + desc);

        Sync2De01ConfigFragment.menuItemsList.set(index, map);
        Sync2De01ConfigFragment.adapter.notifyDataSetChanged();
    }
    @Override
    public void run() {
        if (mode == 0) {
            for (int i = 0; i < Sync2De01ConfigFragment.menuItems.length; i++) {
                if (itemName.equals(Sync2De01ConfigFragment.menuItems[i][0])) // сравнение названий параметров в массиве menuItems
                {
                    itemValue = Sync2De01ConfigFragment.menuItems[i][1];
                    arr = MainActivity.databaseHelper.getSync2DE01NRows("'" + Sync2De01ConfigFragment.menuItems[i][0] + "'"); // массив с наборами названий и соотвествующих значений для параметра
                    String text = itemDescription; // the raw value stays for the next row
                    for (int j = 0; j < arr.length; j++) {
                        // arr[j][0] - значение в бд, содержится также в прочитанном канале; arr[j][1] - то, что отобразится в UI
                        if (itemDescription.equals(arr[j][0])) {
                            text = arr[j][1];
                            break;
                        }
                        else {
                            // Reached only when no option matched, so an unmatched value shows
                            // Unknown. With no option rows at all, the raw value is kept.
                            if (j == arr.length - 1) {//если последний элемент массива в котором есть значения опций и в самом массиве "неизвестно" не найдено
                                text = MainActivity.appContext.getResources().getString(R.string.Unknown);
                            }
                        }
                    }
                    setDataFields(itemName, itemValue, i, text);
                }
            }
        }
    }
}
