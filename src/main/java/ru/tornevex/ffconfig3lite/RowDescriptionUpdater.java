package ru.tornevex.ffconfig3lite;

import java.util.HashMap;

/**
 * Mode 0 turns the raw result for an item ID into its display text and rewrites that row of the
 * list. Other modes do nothing.
 */
public class RowDescriptionUpdater implements Runnable {
    int mode;
    int position;
    String key; // ID
    String value; // название
    String result; // значение

    private static String[][] cachedRows;

    public RowDescriptionUpdater(int mode, String key, String result) {
        this.mode = mode;
        this.position = position;
        this.key = key;
        this.value = value;
        this.result = result;
    }

    private void updateRow(String key, String value, int position, String result) { // имя, значение, позиция в элементах, результат
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("name", key); // key заголовка (ID)
        map.put("name2", value); // value заголовка (имя)
        map.put("description", "" + result); // результат
        // Replaces the whole row map. The list index equals the menuItems index i.
        Sync3De03ConfigFragment.menuEntries.set(position, map);

        Sync3De03ConfigFragment.adapter.notifyDataSetChanged(); // перерисовываем
    }

    @Override
    public void run() {
        if(mode == 0) {
            // Every row whose ID matches is updated, not just the first one.
            for(int i = 0; i < Sync3De03ConfigFragment.menuItems.length; i++) { // ищем ID в массиве заголовков
                if(key.equals(Sync3De03ConfigFragment.menuItems[i][0])) {
                    value = Sync3De03ConfigFragment.menuItems[i][1]; // берём заголовок из массива (имя)
                    String getID = Sync3De03ConfigFragment.menuItems[i][0]; // помещаем в переменную, чтобы передать в запрос
                    // The ID is wrapped in single quotes before it goes into the query.
                    cachedRows = MainActivity.databaseHelper.getSync3DE03NRows("'" + getID + "'");
                    String text = result; // the raw value stays in result for the next row
                    for(int lastable = 0; lastable < cachedRows.length; lastable++) { // ищем данные значения для ID
                        // Column 0 holds the raw value and column 1 its text. If nothing matches,
                        // the Unknown string is used. An empty result leaves the raw value
                        // unchanged.
                        if (result.equals(cachedRows[lastable][0])) { // искомое значение найдено
                            text = cachedRows[lastable][1];
                            break;
                        } else { // последний проход цикла, значение не найдено
                            if(lastable == cachedRows.length - 1) {
                                text = MainActivity.appContext.getResources().getString(R.string.Unknown);
                            }
                        }
                    }
                    updateRow(key, value, i, text);
                }
            }
        }
    }
}
