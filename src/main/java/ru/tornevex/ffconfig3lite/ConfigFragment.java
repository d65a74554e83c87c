/*
 * Lists configuration items read from the database and lets the user pick a value for each through
 * a single-choice dialog. The pick writes the value's two-character code into the shared
 * AppState.configBackup string and shows the value's name in the row. onCreateView builds the list
 * and adapter only while listState is null. onPause stores the list state, so later view creations
 * reuse the static menuList and adapter, which onResume then reattaches. The click handler refills
 * paramRows and paramNames for the tapped item, and the dialog's positive button reads those
 * arrays together with the tapped position.
 */
package ru.tornevex.ffconfig3lite;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Configuration screen that lists menu items. Picking a value writes two characters into
 * AppState.configBackup. The fields are static so the list and the chosen values outlive the fragment when
 * it is recreated.
 */
public class ConfigFragment extends Fragment {

    public static SimpleAdapter adapter; //адаптер
    public static int selectedIndex; //текущий выбор
    public static ArrayList<HashMap<String, Object>> menuList; // список меню

    public static ListView listView;

    public static String[] paramNames; //параметры
    /**
     * Each row holds [0], the value written into configBackup, and [1], the name shown in the dialog.
     */
    public static String[][] paramRows; //параметры + байт
    public static String[][] menuItems; //список в меню
    public static Parcelable listState;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // Android calls this only because onCreateView calls setHasOptionsMenu(true); without that
        // call the menu is never inflated.
        inflater.inflate(R.menu.menu_config, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // Each view creation resets AppState.ecuAddress and the toolbar titles, including when the
        // cached list is reused.
        View root = inflater.inflate(R.layout.fragment_config,container,false);

        //рисуем шапку

        AppState.ecuAddress="72E";
        MainActivity.toolbar.setTitle(R.string.app_name);
        MainActivity.toolbar.setSubtitle(R.string.Configuration);
        setHasOptionsMenu(true);


        // listView is replaced with the new view's ListView every time, while the adapter may be
        // the one an earlier instance built.
        listView = root.findViewById(R.id.listViewMenuCC);


        // listState is null only before the first onPause, and this file never clears it, so the
        // database is read and the adapter built only once for this static state.
        if (listState == null) { //то тут заполнение полями

            menuList = new ArrayList<>();
            menuItems = MainActivity.databaseHelper.getMenuItems(); //получить таблицу меню значения

            // Column 0 of each menu row is the item number, shown as name and later parsed as an
            // integer; column 1 is name2. description starts empty and is filled only after a
            // value is chosen.
            for (int i=0; i < menuItems.length; i++){


                HashMap<String, Object> map = new HashMap<>();
                map.put("name", menuItems[i][0]);
                map.put("name2", menuItems[i][1]);
                map.put("description", "");

                menuList.add(map);
            }

            String[] from = {"name", "name2", "description"};
            int[] to = {R.id.textMenuCC, R.id.textMenuCC1, R.id.textMenuCC2};
            adapter = new SimpleAdapter(root.getContext(), menuList, R.layout.cc_menu, from, to);

            // SimpleAdapter calls the binder for each of the three target views; returning false
            // for the other two leaves them to the adapter's default text binding.
            SimpleAdapter.ViewBinder binder = new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data, String textRepresentation) {
                    TextView customTextView = view.findViewById(R.id.textMenuCC);
                    // The icon background is drawn at random on every bind, so a row can change
                    // colour when it scrolls back into view or notifyDataSetChanged refreshes the
                    // list.
                    if (view.getId() == R.id.textMenuCC) {

                        // случайная иконка 0-6
                        int iconIndex = new Random().nextInt(7);

                        //Генерируем иконки для меню

                        if (iconIndex == 0) {
                            customTextView.setBackgroundResource(R.drawable.circle);
                        }
                        if (iconIndex == 1) {
                            customTextView.setBackgroundResource(R.drawable.circle1);
                        }
                        if (iconIndex == 2) {
                            customTextView.setBackgroundResource(R.drawable.circle2);
                        }
                        if (iconIndex == 3) {
                            customTextView.setBackgroundResource(R.drawable.circle3);
                        }
                        if (iconIndex == 4) {
                            customTextView.setBackgroundResource(R.drawable.circle4);
                        }
                        if (iconIndex == 5) {
                            customTextView.setBackgroundResource(R.drawable.circle5);
                        }
                        if (iconIndex == 6) {
                            customTextView.setBackgroundResource(R.drawable.circle6);
                        }

                        customTextView.setText(textRepresentation);
                        return true;
                    }
                    return false;
                }
            };

            // use ViewBinder

            adapter.setViewBinder(binder);

            listView.setAdapter(adapter);

        }

        //слушаем на нажатие

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long numberId){


                // The item number is wrapped in single quotes before being passed to getTableRows,
                // and paramNames keeps only the name column of the returned rows.
                paramRows = MainActivity.databaseHelper.getTableRows("'"+menuItems[position][0]+"'");// получить таблицу значения

                paramNames = new String[paramRows.length];

                for (int i=0; i< paramRows.length; i++) {
                    paramNames[i] = paramRows[i][1];
                }

                String newText = ((TextView)view.findViewById(R.id.textMenuCC2)).getText().toString();

                //ищем дефолтное значение

                selectedIndex = 0;

                // The row's current description is matched against the names to preselect it. The
                // last matching index wins, and an empty or unmatched description leaves the first
                // entry selected.
                for(int i=0; i<paramNames.length; i++) {

                    if (newText.equals(paramNames[i])) {
                        selectedIndex = i;
                    }
                }

                AlertDialog dialog = new AlertDialog.Builder(root.getContext())
                        .setTitle(R.string.Vyberite_parametry) // заголовок
                        .setNegativeButton(android.R.string.no, null)
                        .setSingleChoiceItems(paramNames, selectedIndex, new DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialog, int which) {}
                        })
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // The checked position is the entry the user last tapped in the
                                // list, or the preselected selectedIndex when no tap was made.
                                int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                String newValue = paramRows[selectedPosition][0];

                                // Item number n maps to a two-character slot at offset 516 +
                                // 2(n-1). For n = 3, startnewValue is 5, so characters 0-519 are
                                // kept, newValue fills 520-521, and the rest resumes at 522.
                                int startnewValue=(Integer.parseInt(menuItems[position][0])*2)-1;

                                // Only a 1024-character configBackup is edited. newValue must be exactly two
                                // characters, or the length changes and later edits are skipped by
                                // this check.
                                if (AppState.configBackup.length()==1024){

                                    //меняем ячейку на новое значение

                                    AppState.configBackup=AppState.configBackup.substring(0,(startnewValue-1)+516)+ newValue+ AppState.configBackup.substring((startnewValue+1)+516,AppState.configBackup.length());
                                    if (AppState.debug) {
                                        System.out.println("Variables.cc=" + AppState.configBackup+" "+AppState.configBackup.length());
                                    }

                                }

                                /**
                                 * здесь обновление списка
                                 */

                                HashMap<String, Object> map = new HashMap<>();
                                map.put("name", menuItems[position][0]);
                                map.put("name2", menuItems[position][1]);
                                map.put("description", paramNames[selectedPosition]);

                                // The row map is replaced rather than edited. Its description is
                                // the text that preselects this value the next time the row is
                                // tapped.
                                menuList.set(position, map);

                                adapter.notifyDataSetChanged(); // обновляем список

                            }

                        })
                        .create();

                dialog.show();
                // getButton returns the button only after show has built the dialog's views, which
                // is why the colour is set after show.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(root.getResources().getColor(R.color.colorPrimary));
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // configScreenActive is true only between this fragment's onResume and onPause.
        AppState.configScreenActive=true;

        // Запускаем лист со старыми названиями
        if (listState!=null) {
            // When listState exists, onCreateView attached no adapter to the new ListView, so it
            // is attached here, before the saved position, which setAdapter would reset.
            listView.setAdapter(adapter);
            listView.onRestoreInstanceState(listState);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        AppState.configScreenActive=false;

        //Сохраняем состояние списка
        if (null!=listView) {
            // Saving here switches the next onCreateView into reuse mode; the null check covers a
            // pause before any view exists.
            listState = listView.onSaveInstanceState();
        }
    }


}
