/*
 * Shows a list of configuration parameters read through MainActivity.databaseHelper and lets the
 * user pick a value for each one. Tapping a row loads that parameter's options and shows them in a
 * single-choice dialog. On confirm, the chosen code is spliced into the row's two-character slot
 * of Variables.sync2DE03, and the chosen label is written back as the row's description. List
 * data, adapter and scroll state are held in static fields that are reused when the view is
 * recreated: onPause saves the scroll state and onResume reattaches the kept adapter.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class ConfigSyncFragment extends Fragment {

    /**
     * Static, so the rows, adapter and scroll state outlive the fragment's view and are reused
     * when it is recreated. Each row map has the keys name, name2 and description.
     */
    public static ArrayList<HashMap<String, Object>> menuItems;
    /**
     * Rows from getSync2DE03Rows: column 0 is shown as name and is also the lookup key for the
     * options, and column 1 is shown as name2.
     */
    public static String[][] menuData;
    public static ListView listView;
    public static String[] menuLabels;
    /**
     * Options for the last tapped row: column 0 is the code spliced into Variables.sync2DE03 and
     * column 1 is the label listed in the dialog, kept parallel to menuLabels.
     */
    public static String[][] paramOptions;
    public static int selectedIndex;
    public static SimpleAdapter menuAdapter;
    /**
     * Null until the first onPause. A non-null value makes onCreateView skip rebuilding the list
     * and makes onResume reattach the kept adapter.
     */
    public static Parcelable savedListState;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_sync2_de03, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_config, container, false);
        Variables.ecuAddress = "7D8";

        MainActivity.toolbar.setTitle(R.string.app_name);
        MainActivity.toolbar.setSubtitle(R.string.ConfigurationSync2DE03);

        setHasOptionsMenu(true);

        listView = rootView.findViewById(R.id.listViewMenuCC);

        // The list is built only on the first creation. After a pause, the old menuItems and
        // adapter are kept, so descriptions chosen earlier stay visible.
        if (savedListState == null){
            menuItems = new ArrayList<>();
            menuData = MainActivity.databaseHelper.getSync2DE03Rows();
            for (int i = 0; i < menuData.length; i++) {
                HashMap<String, Object> item = new HashMap<>();
                item.put("name", menuData[i][0]);
                item.put("name2", menuData[i][1]);
                // The description starts empty, so the first dialog for a row preselects option 0
                // until a choice is made.
                item.put("description", "");
                menuItems.add(item);
            }

            menuAdapter = new SimpleAdapter(rootView.getContext(), menuItems, R.layout.cc_menu,
                    new String[]{"name", "name2", "description"},
                    new int[]{R.id.textMenuCC, R.id.textMenuCC1, R.id.textMenuCC2});

            SimpleAdapter.ViewBinder viewBinder;
            viewBinder = new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data, String textRepresentation){
                    TextView thumbnail = view.findViewById(R.id.textMenuCC);
                    int id = view.getId();
                    // Only the first text view is bound here, and findViewById on a view returns
                    // that view itself when its id matches. Returning false for the other two
                    // views lets SimpleAdapter set their text. The background is picked at random
                    // from seven drawables on each bind.
                    if (id == R.id.textMenuCC){
                        Random rnd = new Random();
                        int x = rnd.nextInt(7);
                        if (x == 0){thumbnail.setBackgroundResource(R.drawable.circle);}
                        if (x == 1){thumbnail.setBackgroundResource(R.drawable.circle1);}
                        if (x == 2){thumbnail.setBackgroundResource(R.drawable.circle2);}
                        if (x == 3){thumbnail.setBackgroundResource(R.drawable.circle3);}
                        if (x == 4){thumbnail.setBackgroundResource(R.drawable.circle4);}
                        if (x == 5){thumbnail.setBackgroundResource(R.drawable.circle5);}
                        if (x == 6){thumbnail.setBackgroundResource(R.drawable.circle6);}
                        thumbnail.setText(textRepresentation);
                        return true;
                    }
                    return false;

                }
            };
            menuAdapter.setViewBinder(viewBinder);

            listView.setAdapter(menuAdapter);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View itemClicked, final int position, long id) {

                // The row's key is wrapped in single quotes before being passed, so a key AB
                // becomes 'AB'.
                paramOptions = MainActivity.databaseHelper.getSync2DE03NRows("'" + menuData[position][0] + "'");


                menuLabels = new String[paramOptions.length];
                for (int i = 0; i < paramOptions.length; i++) {
                    menuLabels[i] = paramOptions[i][1];
                }

                String currentValue = ((TextView) itemClicked.findViewById(R.id.textMenuCC2)).getText().toString();
                selectedIndex = 0;
                // Preselects the option whose label equals the row's current description. With no
                // match the index stays 0, and with duplicate labels the last match wins because
                // the loop does not stop early.
                for (int i = 0; i < menuLabels.length; ++i){
                    if (currentValue.equals(menuLabels[i])) selectedIndex = i;
                }

                AlertDialog alertDialog = new AlertDialog.Builder(rootView.getContext())
                        .setTitle(R.string.Vyberite_parametry)
                        .setNegativeButton(android.R.string.no, null)
                        .setSingleChoiceItems(menuLabels, selectedIndex, new DialogInterface.OnClickListener() {
                                    // Taps only move the check mark; the choice is read from the
                                    // dialog's list when the positive button is pressed.
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                }

                        )
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                AlertDialog alert = (AlertDialog) dialog;
                                int position2 = alert.getListView().getCheckedItemPosition();
                                String change = paramOptions[position2][0];
                                System.out.println("position = " + position + "\n" + "change =" + change);

                                // The string holds seven two-character slots, and row p replaces
                                // characters 2p up to 2p+2. For example, 11223344556677 with row 2
                                // and code AB becomes 1122AB44556677. It is changed only when
                                // exactly 14 characters long; otherwise it is left as is, while
                                // the row's description below is still updated.
                                if (Variables.sync2DE03.length() == 14) {
                                    if (position == 0) {
                                        Variables.sync2DE03 = change + Variables.sync2DE03.substring(2);
                                        System.out.println("Variables.sync2DE03=" + Variables.sync2DE03);
                                    }
                                    if (position == 1) {
                                        Variables.sync2DE03 = Variables.sync2DE03.substring(0, 2) + change + Variables.sync2DE03.substring(4);
                                        System.out.println("Variables.sync2DE03=" + Variables.sync2DE03);
                                    }
                                    if (position == 2) {
                                        Variables.sync2DE03 = Variables.sync2DE03.substring(0, 4) + change + Variables.sync2DE03.substring(6);
                                        System.out.println("Variables.sync2DE03=" + Variables.sync2DE03);
                                    }
                                    if (position == 3) {
                                        Variables.sync2DE03 = Variables.sync2DE03.substring(0, 6) + change + Variables.sync2DE03.substring(8);
                                        System.out.println("Variables.sync2DE03=" + Variables.sync2DE03);
                                    }
                                    if (position == 4) {
                                        Variables.sync2DE03 = Variables.sync2DE03.substring(0, 8) + change + Variables.sync2DE03.substring(10);
                                        System.out.println("Variables.sync2DE03=" + Variables.sync2DE03);
                                    }
                                    if (position == 5) {
                                        Variables.sync2DE03 = Variables.sync2DE03.substring(0, 10) + change + Variables.sync2DE03.substring(12);
                                        System.out.println("Variables.sync2DE03=" + Variables.sync2DE03);
                                    }
                                    if (position == 6) {
                                        Variables.sync2DE03 = Variables.sync2DE03.substring(0, 12) + change;
                                        System.out.println("Variables.sync2DE03=" + Variables.sync2DE03);
                                    }
                                }

                                // The row map is replaced rather than edited, and
                                // notifyDataSetChanged redraws it. The chosen label becomes the
                                // description, which the next tap reads back as the current value.
                                HashMap<String, Object> item = new HashMap<>();
                                item.put("name", menuData[position][0]);
                                item.put("name2", menuData[position][1]);
                                item.put("description", menuLabels[position2]);
                                menuItems.set(position, item);
                                menuAdapter.notifyDataSetChanged();
                            }
                        })
                    .create();
                alertDialog.show();
                // getButton returns the button only after show(), so the color is applied here.
                Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // getColor yields a color value, not a resource id, and it is passed straight to
                // setTextColor.
                int resId = rootView.getResources().getColor(R.color.colorPrimary);
                button.setTextColor(resId);
            }
        });

        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Stays true only while this screen is resumed; onPause clears it.
        Variables.sync2De03Selected = true;
        // Attaches the adapter kept from the first build, then restores the scroll position saved
        // in onPause.
        if(savedListState != null){
            listView.setAdapter(menuAdapter);
            listView.onRestoreInstanceState(savedListState);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        Variables.sync2De03Selected = false;
        if(listView != null){
            savedListState = listView.onSaveInstanceState();
        }
    }

}
