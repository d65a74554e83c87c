/*
 * Shows a module's configuration parameters as a list loaded from the database and lets the user
 * pick a value for each one in a single-choice dialog. Each confirmed choice is written into the
 * shared 24-character hex string AppState.sync2DE01: rows 0 to 2 replace whole hex digits, and
 * rows 3 to 29 replace bits inside the bytes at characters 8 to 15. The row's third column then
 * shows the name of the chosen option. The list, rows and adapter live in static fields, so after
 * the first onPause a new view reuses them and onResume re-attaches the adapter and restores the
 * scroll position.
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

public class Sync2De01ConfigFragment extends Fragment {

    public static ListView menuListView;

    /**
     * Row maps behind the adapter; each holds the keys "name", "name2" and "description", which
     * are bound to the three text views of R.layout.cc_menu.
     */
    public static ArrayList<HashMap<String, Object>> menuItemsList;
    /**
     * Raw database rows; column 0 fills "name" and is also the key used to look up a row's
     * options, and column 1 fills "name2".
     */
    public static String menuItems[][];

    /**
     * Display names of the options for the row clicked last, copied from column 1 of optionRows in
     * the same order.
     */
    public static String[] optionNames;
    /**
     * Options for the row clicked last; column 0 is the value written into sync2DE01 and column 1
     * is the name shown in the dialog.
     */
    public static String[][] optionRows;
    public static SimpleAdapter adapter;
    /**
     * Index of the option whose name matches the row's current description, or 0 when none does;
     * the dialog opens with this option checked.
     */
    public static int selectedIndex;

    /**
     * Static, so it outlives the fragment instance; once onPause sets it, it stays non-null and
     * the rows are never rebuilt from the database again.
     */
    public static Parcelable savedListState = null;

    /**
     * Adds the items of R.menu.menu_sync2_de01; they are shown because onCreateView calls
     * setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_sync2_de01, menu);

        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

        final View rootView =inflater.inflate(R.layout.fragment_config, container, false);

        AppState.ecuAddress = "7D8";

        MainActivity.toolbar.setTitle(R.string.app_name);
        MainActivity.toolbar.setSubtitle(R.string.ConfigurationSync2DE01);
        setHasOptionsMenu(true);

        // Looked up again on each view creation, because rootView is a new inflation every time.
        menuListView= (ListView) rootView.findViewById(R.id.listViewMenuCC);

        // A null savedListState means no earlier view has been paused, so the rows are built from the
        // database. Otherwise the old list and adapter are kept, and onResume re-attaches them.
        if (savedListState == null) {

            menuItemsList = new ArrayList<>();
            // Each row needs at least two columns, because indexes 0 and 1 are read below and in
            // the click handler.
            menuItems = MainActivity.databaseHelper.getSync2DE01Rows();

            for (int i = 0; i < menuItems.length; i++) {
                HashMap<String, Object> item = new HashMap<>();
                item.put("name", menuItems[i][0]);
                item.put("name2",  menuItems[i][1]);
                // The description starts empty, so the first click on a row checks option 0.
                item.put("description", "");
                menuItemsList.add(item);

            }

            // The from-keys and to-ids pair up in order: "name" goes to textMenuCC, "name2" to
            // textMenuCC1 and "description" to textMenuCC2.
            adapter = new SimpleAdapter(rootView.getContext(), menuItemsList,
                    R.layout.cc_menu,
                    new String[]{"name", "name2", "description"},
                    new int[]{R.id.textMenuCC, R.id.textMenuCC1, R.id.textMenuCC2});

            SimpleAdapter.ViewBinder viewBinder = new SimpleAdapter.ViewBinder() {

                @Override
                public boolean setViewValue (View aView, Object aData, String aTextRepresentation) {

                    // findViewById returns the view itself when its id matches, so cirName is
                    // aView for the first column, and the check below skips every other view.
                    TextView cirName = aView.findViewById(R.id.textMenuCC);
                    // Returning false lets SimpleAdapter bind "name2" and "description" with its
                    // default text handling.
                    if (aView.getId() != R.id.textMenuCC) return false;

                    Random random=new Random();

                    // Picks one of seven circle backgrounds at random on every bind, so a row's
                    // colour can change whenever the list redraws.
                    int select=random.nextInt(7);
                    if (select == 0) cirName.setBackgroundResource(R.drawable.circle);
                    if (select == 1) cirName.setBackgroundResource(R.drawable.circle1);
                    if (select == 2) cirName.setBackgroundResource(R.drawable.circle2);
                    if (select == 3) cirName.setBackgroundResource(R.drawable.circle3);
                    if (select == 4) cirName.setBackgroundResource(R.drawable.circle4);
                    if (select == 5) cirName.setBackgroundResource(R.drawable.circle5);
                    if (select == 6) cirName.setBackgroundResource(R.drawable.circle6);

                    cirName.setText(aTextRepresentation);
                    return true;
                }
            };

            adapter.setViewBinder(viewBinder);
            menuListView.setAdapter(adapter);
        }

        // Set on every view creation, including when the old adapter is reused.
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                // The row key from column 0 is wrapped in single quotes before it is passed to the
                // query.
                optionRows = MainActivity.databaseHelper.getSync2DE01NRows("'" + menuItems[position][0] + "'");
                optionNames = new String[optionRows.length];

                for (int i = 0; i < optionRows.length; i++) {
                    optionNames[i] = optionRows[i][1];
                }

                // Reads the description the row currently shows; before any choice it is empty and
                // matches no option.
                String selectedName = ((TextView) (view.findViewById(R.id.textMenuCC2))).getText().toString();

                selectedIndex = 0;
                // The loop does not stop at the first match, so if two options share a name, the
                // last one is checked.
                for (int i = 0; i < optionNames.length; i++) {
                    if (selectedName.equals(optionNames[i])) {
                        selectedIndex = i;
                    }
                }

                AlertDialog dialog = new AlertDialog.Builder(rootView.getContext())
                        .setTitle(R.string.Vyberite_parametry)
                        .setNegativeButton(android.R.string.no, null)
                        .setSingleChoiceItems(optionNames, selectedIndex, new DialogInterface.OnClickListener() {
                            // Left empty: the dialog tracks the checked item itself, and the
                            // positive button reads it from the dialog's list view.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The checked position indexes optionRows and optionNames alike,
                                // because both were filled in the same order.
                                int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

                                String change = optionRows[selectedPosition][0];

                                System.out.println("position = " + position + "\n" +
                                        "change =" + change);

                                // Only a string of exactly 24 characters is edited; otherwise
                                // sync2DE01 stays as it was, but the row below still shows the new
                                // choice.
                                if (AppState.sync2DE01.length() == 24) {

                                    if (position == 0) {
                                        // Row 0 replaces hex characters 0 to 3, so change must be
                                        // four characters long for the string to keep its length
                                        // of 24.
                                        AppState.sync2DE01 = change + AppState.sync2DE01.substring(4, AppState.sync2DE01.length());
                                        System.out.println("Variables.sync2DE01=" + AppState.sync2DE01);
                                    };

                                    if (position == 1) {
                                        // Rows 1 and 2 each replace a two-character slice:
                                        // characters 4 to 5 and characters 6 to 7.
                                        AppState.sync2DE01 = AppState.sync2DE01.substring(0, 4) + change + AppState.sync2DE01.substring(6, AppState.sync2DE01.length());
                                        System.out.println("Variables.sync2DE01=" + AppState.sync2DE01);
                                    };

                                    if (position == 2) {
                                        AppState.sync2DE01 = AppState.sync2DE01.substring(0, 6) + change + AppState.sync2DE01.substring(8, AppState.sync2DE01.length());
                                        System.out.println("Variables.sync2DE01=" + AppState.sync2DE01);
                                    };

                                    // Rows 3 to 10 edit the byte at characters 8 and 9, one bit
                                    // each: row 3 replaces bit-string index 0, and row 10 replaces
                                    // index 7.
                                    if ((position<11)&(position>2)) {

                                        // The slicing below expects hexToBinary to return eight
                                        // binary digits for the two hex characters.
                                        String tmpCfg2 = AppState.hexToBinary((AppState.sync2DE01.substring(8,10)));

                                        String tmpNewBit="";

                                        if (position == 3) {
                                            tmpNewBit = change + tmpCfg2.substring(1,tmpCfg2.length());
                                        };

                                        if (position == 4) {
                                            tmpNewBit = tmpCfg2.substring(0,1) + change + tmpCfg2.substring(2,tmpCfg2.length());
                                        };

                                        if (position == 5) {
                                            // Example: with the bit string 10100101, row 5 and
                                            // change 0 give 10 + 0 + 00101 = 10000101.
                                            tmpNewBit = tmpCfg2.substring(0,2) + change + tmpCfg2.substring(3,tmpCfg2.length());
                                        };

                                        if (position == 6) {
                                            tmpNewBit = tmpCfg2.substring(0,3) + change + tmpCfg2.substring(4,tmpCfg2.length());
                                        };

                                        if (position == 7) {
                                            tmpNewBit = tmpCfg2.substring(0,4) + change + tmpCfg2.substring(5,tmpCfg2.length());
                                        };

                                        if (position == 8) {
                                            tmpNewBit = tmpCfg2.substring(0,5) + change + tmpCfg2.substring(6,tmpCfg2.length());
                                        };

                                        if (position == 9) {
                                            tmpNewBit = tmpCfg2.substring(0,6) + change + tmpCfg2.substring(7,tmpCfg2.length());
                                        };

                                        if (position == 10) {
                                            tmpNewBit = tmpCfg2.substring(0,7) + change;
                                        };

                                        String tmpNewHex = AppState.binaryToHex(tmpNewBit);

                                        // Only characters 8 and 9 are replaced; the hex digits
                                        // before and after are kept as they were.
                                        AppState.sync2DE01=AppState.sync2DE01.substring(0,8)+tmpNewHex+AppState.sync2DE01.substring(10,AppState.sync2DE01.length());
                                        System.out.println("tmpNewBit==" + tmpNewBit);
                                        System.out.println("Variables.sync2DE01="+ AppState.sync2DE01);
                                    };

                                    // Rows 11 to 16 edit the byte at characters 10 and 11 with
                                    // uneven widths: rows 13 and 14 replace two bits each, at
                                    // indexes 2 to 3 and 4 to 5, so their change must be two
                                    // digits long, while the other rows replace one bit.
                                    if ((position<17)&(position>10)) {

                                        String tmpCfg3 = AppState.hexToBinary((AppState.sync2DE01.substring(10,12)));

                                        String tmpNewBit="";

                                        if (position == 11) {
                                            tmpNewBit = change + tmpCfg3.substring(1,tmpCfg3.length());
                                        };

                                        if (position == 12) {
                                            tmpNewBit = tmpCfg3.substring(0,1) + change + tmpCfg3.substring(2,tmpCfg3.length());
                                        };

                                        if (position == 13) {
                                            // Example: with 11001100 and change 10, row 13 gives
                                            // 11 + 10 + 1100 = 11101100.
                                            tmpNewBit = tmpCfg3.substring(0,2) + change + tmpCfg3.substring(4,tmpCfg3.length());
                                        };

                                        if (position == 14) {
                                            tmpNewBit = tmpCfg3.substring(0,4) + change + tmpCfg3.substring(6,tmpCfg3.length());
                                        };

                                        if (position == 15) {
                                            tmpNewBit = tmpCfg3.substring(0,6) + change + tmpCfg3.substring(7,tmpCfg3.length());
                                        };

                                        if (position == 16) {
                                            tmpNewBit = tmpCfg3.substring(0,7) + change;
                                        };

                                        String tmpNewHex = AppState.binaryToHex(tmpNewBit);

                                        AppState.sync2DE01=AppState.sync2DE01.substring(0,10)+tmpNewHex+AppState.sync2DE01.substring(12,AppState.sync2DE01.length());

                                        System.out.println("tmpNewBit==" + tmpNewBit);
                                        System.out.println("Variables.sync2DE01="+AppState.sync2DE01);
                                    };

                                    // Rows 17 to 24 map one-to-one onto bit-string indexes 0 to 7
                                    // of the byte at characters 12 and 13.
                                    if ((position<25)&(position>16)) {

                                        String tmpCfg4 = AppState.hexToBinary((AppState.sync2DE01.substring(12,14)));

                                        String tmpNewBit="";

                                        if (position == 17) {
                                            tmpNewBit = change + tmpCfg4.substring(1,tmpCfg4.length());
                                        };

                                        if (position == 18) {
                                            tmpNewBit = tmpCfg4.substring(0,1) + change + tmpCfg4.substring(2,tmpCfg4.length());
                                        };

                                        if (position == 19) {
                                            tmpNewBit = tmpCfg4.substring(0,2) + change + tmpCfg4.substring(3,tmpCfg4.length());
                                        };

                                        if (position == 20) {
                                            tmpNewBit = tmpCfg4.substring(0,3) + change + tmpCfg4.substring(4,tmpCfg4.length());
                                        };

                                        if (position == 21) {
                                            tmpNewBit = tmpCfg4.substring(0,4) + change + tmpCfg4.substring(5,tmpCfg4.length());
                                        };

                                        if (position == 22) {
                                            tmpNewBit = tmpCfg4.substring(0,5) + change + tmpCfg4.substring(6,tmpCfg4.length());
                                        };

                                        if (position == 23) {
                                            tmpNewBit = tmpCfg4.substring(0,6) + change + tmpCfg4.substring(7,tmpCfg4.length());
                                        };

                                        if (position == 24) {
                                            tmpNewBit = tmpCfg4.substring(0,7) + change;
                                        };

                                        String tmpNewHex = AppState.binaryToHex(tmpNewBit);

                                        AppState.sync2DE01=AppState.sync2DE01.substring(0,12)+tmpNewHex+AppState.sync2DE01.substring(14,AppState.sync2DE01.length());

                                        System.out.println("tmpNewBit==" + tmpNewBit);
                                        System.out.println("Variables.sync2DE01="+AppState.sync2DE01);
                                    };

                                    // Rows 25 to 29 cover only indexes 0 to 4 of the byte at
                                    // characters 14 and 15, so its last three bits are not changed
                                    // from this screen.
                                    if ((position<30)&(position>24)) {

                                        String tmpCfg5 = AppState.hexToBinary((AppState.sync2DE01.substring(14,16)));

                                        String tmpNewBit="";

                                        if (position == 25) {
                                            tmpNewBit = change + tmpCfg5.substring(1,tmpCfg5.length());
                                        };

                                        if (position == 26) {
                                            tmpNewBit = tmpCfg5.substring(0,1) + change + tmpCfg5.substring(2,tmpCfg5.length());
                                        };

                                        if (position == 27) {
                                            tmpNewBit = tmpCfg5.substring(0,2) + change + tmpCfg5.substring(3,tmpCfg5.length());
                                        };

                                        if (position == 28) {
                                            tmpNewBit = tmpCfg5.substring(0,3) + change + tmpCfg5.substring(4,tmpCfg5.length());
                                        };

                                        if (position == 29) {
                                            tmpNewBit = tmpCfg5.substring(0,4) + change + tmpCfg5.substring(5,tmpCfg5.length());
                                        };

                                        String tmpNewHex = AppState.binaryToHex(tmpNewBit);

                                        // Characters 16 to 23 are kept as they are by every branch
                                        // of this handler.
                                        AppState.sync2DE01=AppState.sync2DE01.substring(0,14)+tmpNewHex+AppState.sync2DE01.substring(16,AppState.sync2DE01.length());

                                        System.out.println("tmpNewBit==" + tmpNewBit);
                                        System.out.println("Variables.sync2DE01="+AppState.sync2DE01);
                                    };

                                };


                                // A new map replaces the row, and its description becomes the
                                // chosen option's name, which the next click on this row finds and
                                // checks.
                                HashMap<String, Object> item = new HashMap<>();

                                item.put("name", menuItems[position][0]);
                                item.put("name2", menuItems[position][1]);
                                item.put("description", optionNames[selectedPosition]);

                                menuItemsList.set(position, item);

                                // Redraws the list, which also reruns the binder, so rows can get
                                // new random circle colours.
                                adapter.notifyDataSetChanged();

                            }

                        })
                        .create();
                dialog.show();
                // getButton returns the button only after show has built the dialog, so the colour
                // is set after show is called.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(rootView.getResources().getColor(R.color.colorPrimary));
            }

        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Marks this screen as showing; onPause clears the flag again.
        AppState.sync2De01Selected = true;

        // When a state was saved, the kept adapter is placed on the newly inflated ListView, and
        // its scroll position is restored.
        if (savedListState != null) {
            menuListView.setAdapter(adapter);
            menuListView.onRestoreInstanceState(savedListState);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        AppState.sync2De01Selected = false;

        if (menuListView != null) {
            // Saving here also makes savedListState non-null, which causes every later
            // onCreateView to skip rebuilding the rows.
            savedListState = menuListView.onSaveInstanceState();
        }
    }
}
