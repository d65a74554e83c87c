package ru.tornevex.ffconfig3lite;

import java.util.HashMap;

/**
 * In mode 0 this replaces every list row whose name equals key with the name, the received value
 * and the decoded description. Any other mode does nothing.
 */
public class ModuleRowUpdater implements Runnable {

    int mode;
    int index;
    String key;
    String value;
    String description;

    static private String[][] tableRows;

    public ModuleRowUpdater(int mode, String key, String description) {
        this.mode = mode;
        this.index = index;
        this.key = key;
        this.value = value;
        this.description = description;
    }

    private void updateRow(String keyName, String description, int index, String value) {

        HashMap<String, Object> valuesForUpdate = new HashMap<>();
        valuesForUpdate.put("name", keyName);                          // имя параметра
        valuesForUpdate.put("name2", description);                        // текущее значение
        valuesForUpdate.put("description", "" + value);                // ЕИ или расшифровка
        // The index must already exist in menuList, because set replaces an entry and never
        // appends one.
        ConfigFragment.menuList.set(index, valuesForUpdate);    // вставка в массив
        ConfigFragment.adapter.notifyDataSetChanged();            // обновление адаптера

    }

    @Override
    public void run() {

        if (mode == 0) {

            for (int i = 0; i < ConfigFragment.menuItems.length; i++) {      //поиск в таблице параметров модуля

                // There is no break, so every row with this name is updated.
                if (key.equals(ConfigFragment.menuItems[i][0])) {                                    // если имя найдено
                    value = ConfigFragment.menuItems[i][1];                                          // принятое значение
                    // The parameter name is wrapped in single quotes before the lookup.
                    tableRows = MainActivity.databaseHelper.getTableRows("'" + ConfigFragment.menuItems[i][0] + "'");         //тянем описание параметра
                    // The first row whose column 0 equals description supplies the text in column
                    // 1; if no row matches, the Unknown string is used. An empty result leaves
                    // description as it was.
                    String text = description; // the code stays in description for the next row
                    for (int j = 0; j < tableRows.length; j++) {                                    // сравниваем значение со всеми строками таблицы параметра
                        if (description.equals(tableRows[j][0])) {
                            text = tableRows[j][1];
                            break;
                        } else if (j == tableRows.length - 1) {
                            text = MainActivity.appContext.getResources().getString(R.string.Unknown);
                        }
                    }
                    updateRow(key, value, i, text);
                }
            }
        }
    }
}
