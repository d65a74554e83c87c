/*
 * Shows one list row per entry from getSync3DE01Rows and edits the hex string AppState.de01Primary
 * through a choice dialog. Clicking a row loads that entry's options, preselects the one matching
 * the row's current description, and on OK splices the chosen code into de01Primary at a place
 * fixed by the row's list position. The position then sets the target. 0 to 2 replace whole hex
 * characters. 3 to 55 rewrite single bits of the bytes at characters 8 to 21. 56 replaces the last
 * two characters. Rows, adapter and saved list state are static, so edits shown in the list
 * survive the view being recreated.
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
 * Lists the entries returned by getSync3DE01Rows. Picking an entry opens a choice dialog that
 * writes the chosen code into the 24-character hex string AppState.de01Primary. All fields are
 * static, so they outlive a single fragment instance.
 */
public class Sync3De01ConfigFragment extends Fragment {

    /**
     * Column 0 is the entry key passed to getSync3DE01NRows and shown as "name"; column 1 is shown
     * as "name2". The row index is also the list position that picks the field in de01Primary.
     */
    public static String[][] menuEntries;
    /**
     * Options of the most recently clicked entry: column 0 is the code written into de01Primary,
     * column 1 the display name.
     */
    public static String[][] optionRows;
    public static int selectedIndex;
    /**
     * Built from optionRows column 1 in the same order, so a checked dialog position indexes both
     * arrays.
     */
    public static String[] optionNames;
    /**
     * Backing list of the adapter; item i always belongs to menuEntries[i].
     */
    public static ArrayList<HashMap<String, Object>> menuItems;
    public static SimpleAdapter adapter;
    public static ListView listView;
    /**
     * Null until the first onPause stores the list state; no shown code sets it back to null, so
     * only the first onCreateView builds the rows and later views reuse the static adapter.
     */
    public static Parcelable savedListState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_config, container, false);

        // Set each time the view is created, before anything is read or written.
        AppState.ecuAddress = "7D8";
        MainActivity.toolbar.setTitle(R.string.app_name);
        MainActivity.toolbar.setSubtitle(R.string.ConfigurationSync3DE01);
        super.setHasOptionsMenu(true);

        listView = rootView.findViewById(R.id.listViewMenuCC);

        // When state was saved, the list is left empty here and onResume attaches the existing
        // adapter with its chosen descriptions.
        if (savedListState == null) {

            menuItems = new ArrayList<>();
            menuEntries = MainActivity.databaseHelper.getSync3DE01Rows();

            for (int i = 0; i < menuEntries.length; i++) {
                HashMap<String, Object> row = new HashMap<>();
                row.put("name", menuEntries[i][0]);
                row.put("name2", menuEntries[i][1]);
                // Starts empty; the click handler compares this text with option names, so an
                // unset row preselects option 0.
                row.put("description", "");
                menuItems.add(row);
            }

            adapter = new SimpleAdapter(rootView.getContext(),
                    menuItems,
                    R.layout.cc_menu,
                    new String[]{"name", "name2","description"},
                    new int[]{R.id.textMenuCC, R.id.textMenuCC1, R.id.textMenuCC2});

            // Called for each of the three mapped views; returning false for the two secondary
            // views lets SimpleAdapter set their text itself.
            SimpleAdapter.ViewBinder binder = new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data, String textRepresentation) {

                    // Looked up before the id check; for the textMenuCC view itself, findViewById
                    // returns that same view.
                    TextView tv = view.findViewById(R.id.textMenuCC);
                    if (view.getId() != R.id.textMenuCC) {
                        return false;
                    }

                    // nextInt(7) yields 0 to 6, one value per circle drawable; a new Random runs
                    // on every bind, so a row's background can change whenever the list rebinds,
                    // for example after notifyDataSetChanged.
                    int rnd = new Random().nextInt(7);

                    if (rnd == 0) {
                        tv.setBackgroundResource(R.drawable.circle);
                    }
                    if (rnd == 1) {
                        tv.setBackgroundResource(R.drawable.circle1);
                    }
                    if (rnd == 2) {
                        tv.setBackgroundResource(R.drawable.circle2);
                    }
                    if (rnd == 3) {
                        tv.setBackgroundResource(R.drawable.circle3);
                    }
                    if (rnd == 4) {
                        tv.setBackgroundResource(R.drawable.circle4);
                    }
                    if (rnd == 5) {
                        tv.setBackgroundResource(R.drawable.circle5);
                    }
                    if (rnd == 6) {
                        tv.setBackgroundResource(R.drawable.circle6);
                    }

                    // Returning true tells SimpleAdapter that the text is already set here.
                    tv.setText(textRepresentation);
                    return true;
                }
            };

            adapter.setViewBinder(binder);
            listView.setAdapter(adapter);
        }

        // выбор пункта меню
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // position is both the index into menuEntries and menuItems and the selector of the
            // field changed in de01Primary.
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The entry key is wrapped in single quotes before it is passed to the helper.
                optionRows = MainActivity.databaseHelper.getSync3DE01NRows("'" + menuEntries[position][0] + "'");

                optionNames = new String[optionRows.length];
                for (int i = 0; i < optionRows.length; i++) {
                    optionNames[i] = optionRows[i][1];
                }

                // The current choice is read back from the clicked row's description view, not
                // from stored state.
                final String itemname2 = ((TextView) view.findViewById(R.id.textMenuCC2)).getText().toString();

                // Stays 0 when nothing matches; the loop does not break, so with duplicate names
                // the last match is preselected.
                selectedIndex = 0;
                for (int i = 0, length = optionNames.length; i < length; i++) {
                    if (itemname2.equals(optionNames[i])) {
                        selectedIndex = i;
                    }
                }

                // The single-choice listener does nothing; the dialog's list keeps the checked
                // item, which the OK handler reads back.
                AlertDialog dialog = new AlertDialog.Builder(rootView.getContext())
                        .setTitle(R.string.Vyberite_parametry)
                        .setNegativeButton(android.R.string.no, null)
                        .setSingleChoiceItems(optionNames, selectedIndex, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Starts at selectedIndex, so pressing OK without touching the
                                // list writes the preselected option again.
                                int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                String cod_option = optionRows[selectedPosition][0];

                                // Edits only a string of exactly 24 hex characters (12 bytes);
                                // otherwise de01Primary stays as it is, but the row below still
                                // shows the new choice.
                                if (AppState.de01Primary.length()==24) {
                                    if (position == 0) {
                                        // Replaces characters 0 to 3; the length stays 24 only
                                        // when the code has four characters.
                                        AppState.de01Primary = cod_option + AppState.de01Primary.substring(4);
                                    }
                                    if (position == 1) {
                                        // Replaces characters 4 and 5 with a two-character code.
                                        // Example: "0102030405060708090A0B0C" with "3F" becomes
                                        // "01023F0405060708090A0B0C".
                                        AppState.de01Primary = AppState.de01Primary.substring(0, 4) + cod_option + AppState.de01Primary.substring(6);
                                    }
                                    if (position == 2) {
                                        // Replaces characters 6 and 7, under the same
                                        // two-character rule as position 1.
                                        AppState.de01Primary = AppState.de01Primary.substring(0, 6) + cod_option + AppState.de01Primary.substring(8);
                                    }
                                    // Positions 3 to 10 each replace one character of the binary
                                    // form of the byte at hex characters 8-9, with position 3
                                    // taking the first character. The splicing relies on
                                    // hexToBinary returning exactly eight characters. Example: if
                                    // B2 gives 10110010, position 5 with cod_option "0" yields 10
                                    // + 0 + 10010 = 10010010, which is 0x92.
                                    if ((position < 11) & (position > 2)) {
                                        String b1 = AppState.hexToBinary(AppState.de01Primary.substring(8, 10));

                                        if (position == 3) {
                                            b1 = cod_option + b1.substring(1);
                                        }
                                        if (position == 4) {
                                            b1 = b1.substring(0, 1) + cod_option + b1.substring(2);
                                        }
                                        if (position == 5) {
                                            b1 = b1.substring(0, 2) + cod_option + b1.substring(3);
                                        }
                                        if (position == 6) {
                                            b1 = b1.substring(0, 3) + cod_option + b1.substring(4);
                                        }
                                        if (position == 7) {
                                            b1 = b1.substring(0, 4) + cod_option + b1.substring(5);
                                        }
                                        if (position == 8) {
                                            b1 = b1.substring(0, 5) + cod_option + b1.substring(6);
                                        }
                                        if (position == 9) {
                                            b1 = b1.substring(0, 6) + cod_option + b1.substring(7);
                                        }
                                        if (position == 10) {
                                            b1 = b1.substring(0, 7) + cod_option;
                                        }
                                        // Converts the edited bits back and puts the result at
                                        // characters 8 and 9; the length stays 24 only if
                                        // binaryToHex returns two characters.
                                        b1 = AppState.binaryToHex(b1);
                                        AppState.de01Primary = AppState.de01Primary.substring(0, 8) + b1 + AppState.de01Primary.substring(10);
                                    }
                                    // Positions 11 to 17 edit the byte at characters 10 and 11,
                                    // with position 11 taking its first bit.
                                    if ((position < 18) & (position > 10)) {
                                        String b1 = AppState.hexToBinary(AppState.de01Primary.substring(10, 12));

                                        if (position == 11) {
                                            b1 = cod_option + b1.substring(1);
                                        }
                                        if (position == 12) {
                                            b1 = b1.substring(0, 1) + cod_option + b1.substring(2);
                                        }
                                        if (position == 13) {
                                            b1 = b1.substring(0, 2) + cod_option + b1.substring(4);
                                        }
                                        if (position == 14) {
                                            b1 = b1.substring(0, 4) + cod_option + b1.substring(5);
                                        }
                                        if (position == 15) {
                                            b1 = b1.substring(0, 5) + cod_option + b1.substring(6);
                                        }
                                        if (position == 16) {
                                            b1 = b1.substring(0, 6) + cod_option + b1.substring(7);
                                        }
                                        if (position == 17) {
                                            b1 = b1.substring(0, 7) + cod_option;
                                        }
                                        b1 = AppState.binaryToHex(b1);
                                        AppState.de01Primary = AppState.de01Primary.substring(0, 10) + b1 + AppState.de01Primary.substring(12);
                                    }
                                    // Positions 18 to 25 edit the byte at characters 12 and 13.
                                    // Example: if 07 gives 00000111, position 18 with code "1"
                                    // yields 10000111, which is written back as 87.
                                    if ((position < 26) & (position > 17)) {
                                        String b1 = AppState.hexToBinary(AppState.de01Primary.substring(12, 14));

                                        if (position == 18) {
                                            b1 = cod_option + b1.substring(1);
                                        }
                                        if (position == 19) {
                                            b1 = b1.substring(0, 1) + cod_option + b1.substring(2);
                                        }
                                        if (position == 20) {
                                            b1 = b1.substring(0, 2) + cod_option + b1.substring(3);
                                        }
                                        if (position == 21) {
                                            b1 = b1.substring(0, 3) + cod_option + b1.substring(4);
                                        }
                                        if (position == 22) {
                                            b1 = b1.substring(0, 4) + cod_option + b1.substring(5);
                                        }
                                        if (position == 23) {
                                            b1 = b1.substring(0, 5) + cod_option + b1.substring(6);
                                        }
                                        if (position == 24) {
                                            b1 = b1.substring(0, 6) + cod_option + b1.substring(7);
                                        }
                                        if (position == 25) {
                                            b1 = b1.substring(0, 7) + cod_option;
                                        }
                                        b1 = AppState.binaryToHex(b1);
                                        AppState.de01Primary = AppState.de01Primary.substring(0, 12) + b1 + AppState.de01Primary.substring(14);
                                    }
                                    // Positions 26 to 33 edit the byte at characters 14 and 15,
                                    // position 26 taking the first bit and 33 the last.
                                    if ((position < 34) & (position > 25)) {
                                        String b1 = AppState.hexToBinary(AppState.de01Primary.substring(14, 16));

                                        if (position == 26) {
                                            b1 = cod_option + b1.substring(1);
                                        }
                                        if (position == 27) {
                                            b1 = b1.substring(0, 1) + cod_option + b1.substring(2);
                                        }
                                        if (position == 28) {
                                            b1 = b1.substring(0, 2) + cod_option + b1.substring(3);
                                        }
                                        if (position == 29) {
                                            b1 = b1.substring(0, 3) + cod_option + b1.substring(4);
                                        }
                                        if (position == 30) {
                                            b1 = b1.substring(0, 4) + cod_option + b1.substring(5);
                                        }
                                        if (position == 31) {
                                            b1 = b1.substring(0, 5) + cod_option + b1.substring(6);
                                        }
                                        if (position == 32) {
                                            b1 = b1.substring(0, 6) + cod_option + b1.substring(7);
                                        }
                                        if (position == 33) {
                                            b1 = b1.substring(0, 7) + cod_option;
                                        }
                                        b1 = AppState.binaryToHex(b1);
                                        AppState.de01Primary = AppState.de01Primary.substring(0, 14) + b1 + AppState.de01Primary.substring(16);
                                    }
                                    // Positions 34 to 41 edit the byte at characters 16 and 17,
                                    // position 34 taking the first bit and 41 the last.
                                    if ((position < 42) & (position > 33)) {
                                        String b1 = AppState.hexToBinary(AppState.de01Primary.substring(16, 18));

                                        if (position == 34) {
                                            b1 = cod_option + b1.substring(1);
                                        }
                                        if (position == 35) {
                                            b1 = b1.substring(0, 1) + cod_option + b1.substring(2);
                                        }
                                        if (position == 36) {
                                            b1 = b1.substring(0, 2) + cod_option + b1.substring(3);
                                        }
                                        if (position == 37) {
                                            b1 = b1.substring(0, 3) + cod_option + b1.substring(4);
                                        }
                                        if (position == 38) {
                                            b1 = b1.substring(0, 4) + cod_option + b1.substring(5);
                                        }
                                        if (position == 39) {
                                            b1 = b1.substring(0, 5) + cod_option + b1.substring(6);
                                        }
                                        if (position == 40) {
                                            b1 = b1.substring(0, 6) + cod_option + b1.substring(7);
                                        }
                                        if (position == 41) {
                                            b1 = b1.substring(0, 7) + cod_option;
                                        }
                                        b1 = AppState.binaryToHex(b1);
                                        AppState.de01Primary = AppState.de01Primary.substring(0, 16) + b1 + AppState.de01Primary.substring(18);
                                    }
                                    // Positions 42 to 48 edit the byte at characters 18 and 19,
                                    // with position 42 taking its first bit.
                                    if ((position < 49) & (position > 41)) {
                                        String b1 = AppState.hexToBinary(AppState.de01Primary.substring(18, 20));

                                        if (position == 42) {
                                            b1 = cod_option + b1.substring(1);
                                        }
                                        if (position == 43) {
                                            b1 = b1.substring(0, 1) + cod_option + b1.substring(2);
                                        }
                                        if (position == 44) {
                                            b1 = b1.substring(0, 2) + cod_option + b1.substring(3);
                                        }
                                        if (position == 45) {
                                            b1 = b1.substring(0, 3) + cod_option + b1.substring(4);
                                        }
                                        if (position == 46) {
                                            b1 = b1.substring(0, 4) + cod_option + b1.substring(5);
                                        }
                                        if (position == 47) {
                                            b1 = b1.substring(0, 5) + cod_option + b1.substring(6);
                                        }
                                        if (position == 48) {
                                            b1 = b1.substring(0, 6) + cod_option;
                                        }
                                        b1 = AppState.binaryToHex(b1);
                                        AppState.de01Primary = AppState.de01Primary.substring(0, 18) + b1 + AppState.de01Primary.substring(20);
                                    }
                                    // Positions 49 to 55 edit the byte at characters 20 and 21,
                                    // with position 49 taking its first bit.
                                    if ((position < 56) & (position > 48)) {
                                        String b1 = AppState.hexToBinary(AppState.de01Primary.substring(20, 22));

                                        if (position == 49) {
                                            b1 = cod_option + b1.substring(1);
                                        }
                                        if (position == 50) {
                                            b1 = b1.substring(0, 1) + cod_option + b1.substring(2);
                                        }
                                        if (position == 51) {
                                            b1 = b1.substring(0, 2) + cod_option + b1.substring(3);
                                        }
                                        if (position == 52) {
                                            b1 = b1.substring(0, 3) + cod_option + b1.substring(5);
                                        }
                                        if (position == 53) {
                                            b1 = b1.substring(0, 5) + cod_option + b1.substring(6);
                                        }
                                        if (position == 54) {
                                            b1 = b1.substring(0, 6) + cod_option + b1.substring(7);
                                        }
                                        if (position == 55) {
                                            b1 = b1.substring(0, 7) + cod_option;
                                        }
                                        b1 = AppState.binaryToHex(b1);
                                        AppState.de01Primary = AppState.de01Primary.substring(0, 20) + b1 + AppState.de01Primary.substring(22);
                                    }
                                    // Replaces the last two characters; for example, a string
                                    // ending in "0B0C" with code "7E" ends in "0B7E". Positions
                                    // above 56 match no branch and leave the string unchanged.
                                    if (position == 56) {
                                        AppState.de01Primary = AppState.de01Primary.substring(0, 22) + cod_option;
                                    }
                                }

                                // Rebuilds the row with the chosen name as its description; the
                                // next click on this row preselects from this text.
                                HashMap<String, Object> row = new HashMap<>();
                                row.put("name", menuEntries[position][0]);
                                row.put("name2", menuEntries[position][1]);
                                row.put("description", optionNames[selectedPosition]);
                                menuItems.set(position, row);
                                adapter.notifyDataSetChanged();
                            }
                        })
                        .create();

                // getButton returns the button only after the dialog is shown, so show() must come
                // before the color change.
                dialog.show();

                // меняем цвет системной кнопки
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(rootView.getResources().getColor(R.color.colorPrimary));
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // True only between onResume and onPause, marking this screen as the active one in shared
        // state.
        AppState.sync3De01Selected = true;
        if (savedListState != null) {
            // The ListView is new after onCreateView, so it gets the kept static adapter before
            // its scroll state is restored.
            listView.setAdapter(adapter);
            listView.onRestoreInstanceState(savedListState);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppState.sync3De01Selected = false;
        if (listView != null) {
            // Saving here also makes the next onCreateView skip rebuilding the rows.
            savedListState = listView.onSaveInstanceState();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_sync3_de01, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
