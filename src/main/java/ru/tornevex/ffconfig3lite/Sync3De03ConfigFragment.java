/*
 * Lists the parameters of the DE03 data for ECU address 7D8 and lets the user choose a value for
 * each one, editing the 14-character hex string in AppState.de03Primary. The rows come from
 * getSync3DE03Rows. Tapping a row loads its options and opens a single-choice dialog that
 * preselects the option named in the row's description. On confirm, the option's code goes into
 * the string at the row's slot, or into one binary digit of the fourth byte, and its name is shown
 * in the row. Static fields keep the entries, adapter and list state across instances; onPause
 * saves the state and onResume restores it.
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

public class Sync3De03ConfigFragment extends Fragment {

    /**
     * Row maps with the keys name, name2 and description, one per row and at the same index as
     * menuItems.
     */
    public static ArrayList<HashMap<String, Object>> menuEntries;
    public static ListView listView;
    /**
     * Rows from getSync3DE03Rows: [0] is the parameter name used to look up options, [1] the
     * second text shown.
     */
    public static String[][] menuItems;
    /**
     * Options for the last tapped row: [0] is the code written into de03Primary, [1] the name
     * shown in the dialog and the row.
     */
    public static String[][] valueOptions;
    public static String[] valueNames;
    /**
     * Position of the dialog's initial check mark, worked out again on each tap.
     */
    public static int selectedIndex;
    public static SimpleAdapter adapter;
    /**
     * Null until the first onPause; while it is null, onCreateView reloads the rows from the
     * database.
     */
    public static Parcelable savedListState = null;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_sync3_de03, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_config, container, false);
        //настройка тулбара
        AppState.ecuAddress = "7D8";
        MainActivity.toolbar.setTitle(R.string.app_name);
        MainActivity.toolbar.setSubtitle(R.string.ConfigurationSync3DE03);
        setHasOptionsMenu(true);
        listView = view.findViewById(R.id.listViewMenuCC);
        // The fields are static, so once a list state has been saved, the earlier entries and
        // adapter are reused. The adapter is then reattached in onResume.
        if (savedListState == null) {
            menuEntries = new ArrayList<>();
            menuItems = MainActivity.databaseHelper.getSync3DE03Rows();
            for (int i = 0; i < menuItems.length; i++) {
                HashMap<String, Object> map;
                map = new HashMap<>();
                map.put("name", menuItems[i][0]);
                map.put("name2", menuItems[i][1]);
                // The description stays empty until a value is confirmed in the dialog.
                map.put("description", "");
                menuEntries.add(map);
            }
            adapter = new SimpleAdapter(view.getContext(), menuEntries, R.layout.cc_menu, new String[]{"name", "name2", "description"}, new int[]{R.id.textMenuCC, R.id.textMenuCC1, R.id.textMenuCC2});
            SimpleAdapter.ViewBinder viewBinder = new SimpleAdapter.ViewBinder() {

                // Handles only textMenuCC; returning false leaves the other two views to
                // SimpleAdapter's default binding.
                public boolean setViewValue(View view, Object data, String textRepresentation) {
                    TextView tv = view.findViewById(R.id.textMenuCC);

                    switch (view.getId()) {
                        case R.id.textMenuCC:
                            // Drawn again on each bind, so the circle color can change whenever
                            // the list is notified.
                            Random rv = new Random();
                            // случайный цвет кружка из семи вариантов
                            int number = rv.nextInt(7);
                            if (number == 0) tv.setBackgroundResource(R.drawable.circle);
                            if (number == 1) tv.setBackgroundResource(R.drawable.circle1);
                            if (number == 2) tv.setBackgroundResource(R.drawable.circle2);
                            if (number == 3) tv.setBackgroundResource(R.drawable.circle3);
                            if (number == 4) tv.setBackgroundResource(R.drawable.circle4);
                            if (number == 5) tv.setBackgroundResource(R.drawable.circle5);
                            if (number == 6) tv.setBackgroundResource(R.drawable.circle6);
                            tv.setText(textRepresentation);
                            return true;
                        default:
                            return false;
                    }
                }
            };
            adapter.setViewBinder(viewBinder);
            listView.setAdapter(adapter);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                // The parameter name is passed wrapped in single quotes.
                valueOptions = MainActivity.databaseHelper.getSync3DE03NRows("'" + menuItems[position][0] + "'");
                valueNames = new String[valueOptions.length];
                for (int i = 0; i < valueOptions.length; i++) {
                    valueNames[i] = valueOptions[i][1];
                }
                TextView TxtDescriptionParam = v.findViewById(R.id.textMenuCC2);
                String stTxtDescriptionParam = TxtDescriptionParam.getText().toString();
                // Falls back to the first option when the description matches no option name,
                // which includes the empty starting text; with repeated names, the last match
                // wins.
                selectedIndex = 0;
                for (int i = 0; i < valueNames.length; i++) {
                    if (stTxtDescriptionParam.equals(valueNames[i])){
                        selectedIndex = i;
                    }
                }
                AlertDialog alertdialog = new AlertDialog.Builder(view.getContext())
                        .setTitle(R.string.Vyberite_parametry)
                        .setNegativeButton(android.R.string.no, null)
                        .setSingleChoiceItems(valueNames, selectedIndex, new DialogInterface.OnClickListener() {
                            // A tap only moves the check mark; the positive button reads the final
                            // choice.
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Starts at selectedIndex and follows the user's taps.
                                int index = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                String change = valueOptions[index][0];

                                // Edits apply only while de03Primary has 14 characters, that is,
                                // seven two-digit bytes. Row 0 replaces characters 0-1, row 1 the
                                // four characters 2-5, and rows 7, 8 and 9 the two-character slots
                                // at offsets 8, 10 and 12. For example, "00112233445566" with row
                                // 7 and change "AB" gives "00112233" + "AB" + "5566" =
                                // "00112233AB5566". The length stays 14 only when change is as
                                // wide as the slice it replaces.
                                if (AppState.de03Primary.length() == 14) {
                                    if (position == 0) AppState.de03Primary = change + AppState.de03Primary.substring(2);
                                    if (position == 1) AppState.de03Primary = AppState.de03Primary.substring(0, 2) + change + AppState.de03Primary.substring(6);
                                    // позиции 2..6 - отдельные биты байта 6..8
                                    if ((position < 7) & (position > 1))  {
                                        // The byte at characters 6-7 is turned into a binary
                                        // string. Rows 2 to 5 replace the digit at index 0, 1, 2
                                        // or 3; row 6 keeps the first five digits and appends
                                        // change as the rest. The result goes back through
                                        // binaryToHex and is spliced in at characters 6-7, so it
                                        // must come back as two hex digits to keep the length at
                                        // 14.
                                        String LeftBytes = AppState.hexToBinary(AppState.de03Primary.substring(6,8));
                                     if (position == 2) LeftBytes = change + LeftBytes.substring(1);
                                     if (position == 3) LeftBytes = LeftBytes.substring(0, 1) + change + LeftBytes.substring(2);
                                     if (position == 4) LeftBytes = LeftBytes.substring(0, 2) + change + LeftBytes.substring(3);
                                     if (position == 5) LeftBytes = LeftBytes.substring(0, 3) + change + LeftBytes.substring(4);
                                     if (position == 6) LeftBytes = LeftBytes.substring(0, 5) + change;
                                        LeftBytes = AppState.binaryToHex(LeftBytes);
                                        AppState.de03Primary = AppState.de03Primary.substring(0, 6) + LeftBytes + AppState.de03Primary.substring(8);
                                    }
                                    if (position == 7) AppState.de03Primary = AppState.de03Primary.substring(0, 8) + change + AppState.de03Primary.substring(10);
                                    if (position == 8) AppState.de03Primary = AppState.de03Primary.substring(0, 10) + change + AppState.de03Primary.substring(12);
                                    if (position == 9) AppState.de03Primary = AppState.de03Primary.substring(0, 12) + change;
                                }

                                // A new map replaces the row's entry so the adapter shows the
                                // chosen option's name.
                                HashMap<String, Object> map;
                                map = new HashMap<>();
                                map.put("name", menuItems[position][0]);   // имя параметра;
                                map.put("name2", menuItems[position][1]);
                                map.put("description", valueNames[index]);
                                menuEntries.set(position, map);
                                adapter.notifyDataSetChanged();
                            }
                        })
                        .create();
                alertdialog.show();
                alertdialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(view.getResources().getColor(R.color.colorPrimary));

            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set while this screen is resumed and cleared again in onPause.
        AppState.sync3De03Selected = true;
        if (savedListState != null) {
            listView.setAdapter(adapter);
            listView.onRestoreInstanceState(savedListState);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppState.sync3De03Selected = false;
        if (listView != null) {
            // A non-null savedListState makes the next onCreateView skip the reload and reuse the
            // static adapter.
            savedListState = listView.onSaveInstanceState();
        }
    }
}
