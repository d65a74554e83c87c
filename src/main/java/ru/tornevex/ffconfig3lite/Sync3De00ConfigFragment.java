/*
 * Shows the SYNC3 DE00 configuration as a list of parameters and lets the user pick a value for
 * each, writing the chosen bits into AppState.configHex. onCreateView builds the list once from
 * getSync3DE00Rows into static menuData, menuItems and menuAdapter; these outlive the view, so
 * IpcRowUpdater can fill a row's description through DeviceConfigLoader.showValue and a returning
 * screen keeps chosen values. Tapping a row loads its choices with getSync3DE00NRows, opens a
 * single-choice dialog and, on confirm, splices the choice into one byte of the 20-character hex
 * string. onPause saves the scroll state, and onResume reattaches the adapter and restores it.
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

public class Sync3De00ConfigFragment extends Fragment  {
    /**
     * Labels of the choices for the row last tapped, taken from column 1 of paramData and rebuilt
     * on every tap, so index i here matches row i of paramData.
     */
    public static String paramNames[];
    /**
     * Rows returned for the tapped parameter: column 0 is the bit text spliced into configHex and
     * column 1 the label shown in the dialog and the row.
     */
    public static String [][]paramData;
    /**
     * One row per list entry from getSync3DE00Rows. Column 0 is the title and the key passed to
     * getSync3DE00NRows, column 1 the second title; list positions index it directly.
     */
    public static String [][]menuData;
    public static ListView menuListView;
    /**
     * Backing list of menuAdapter, one map per menuData row with name, name2 and description. A
     * row's shown value changes by replacing its map and calling notifyDataSetChanged, both here
     * and in DeviceConfigLoader.showValue.
     */
    public static ArrayList<HashMap<String, Object>> menuItems;
    public static SimpleAdapter menuAdapter;
    /**
     * Choice pre-checked in the dialog: the last paramNames entry equal to the row's current
     * description, or 0 when none matches.
     */
    public static int selectedParamIndex;

    /**
     * Scroll state saved in onPause. While it is null, onCreateView treats the visit as the first
     * and builds the list; once set it stays non-null, so later views reuse the static adapter.
     */
    public static Parcelable savedListState;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_sync3_de00, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_config, container, false);
        // Overwrites the shared AppState.ecuAddress on every view creation, not only on first
        // entry.
        AppState.ecuAddress = "7D8";
        MainActivity.toolbar.setTitle(R.string.app_name);
        MainActivity.toolbar.setSubtitle(R.string.ConfigurationSync3DE00);
        // Without this, onCreateOptionsMenu is not called and menu_sync3_de00 does not appear in
        // the toolbar.
        setHasOptionsMenu(true);

        menuListView = (ListView)rootView.findViewById(R.id.listViewMenuCC);
        // The list is built only on first entry. On return, the static menuItems and menuAdapter
        // keep the descriptions the user chose, and the adapter is reattached in onResume after the
        // scroll state is restored.
        if (savedListState == null) {
            menuItems = new ArrayList<HashMap<String, Object>>();


            menuData = MainActivity.databaseHelper.getSync3DE00Rows();
            HashMap<String, Object> menuItem;
            // Every row starts with an empty description; a value appears only after the user
            // picks one or showValue fills it in.
            for (int i=0; i<menuData.length; i++) {
                menuItem = new HashMap<String, Object>();
                menuItem.put("name", menuData[i][0]);
                menuItem.put("name2", menuData[i][1]);
                menuItem.put("description", "");
                menuItems.add(menuItem);
            }

            String[] from = {"name", "name2", "description"};
            int[] to = {R.id.textMenuCC, R.id.textMenuCC1, R.id.textMenuCC2};

            // The adapter wraps menuItems itself, so later set calls on that list show up once
            // notifyDataSetChanged is called.
            menuAdapter = new SimpleAdapter(rootView.getContext(), menuItems, R.layout.cc_menu, from, to);
            // Handles only the textMenuCC view and returns false for the others, so SimpleAdapter
            // binds name2 and description by its own rules.
            SimpleAdapter.ViewBinder binder = new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data,
                                            String textRepresentation) {
                    TextView textView = (TextView) view.findViewById(R.id.textMenuCC);
                    if (view.getId() == R.id.textMenuCC) {
                        // nextInt(7) yields 0 to 6, one value per circle drawable. A new colour is
                        // drawn each time a row is bound, so colours can change as rows scroll
                        // back into view.
                        Random r = new Random();
                        int count = r.nextInt(7);
                        if (count==0) textView.setBackgroundResource(R.drawable.circle);
                        if (count==1) textView.setBackgroundResource(R.drawable.circle1);
                        if (count==2) textView.setBackgroundResource(R.drawable.circle2);
                        if (count==3) textView.setBackgroundResource(R.drawable.circle3);
                        if (count==4) textView.setBackgroundResource(R.drawable.circle4);
                        if (count==5) textView.setBackgroundResource(R.drawable.circle5);
                        if (count==6) textView.setBackgroundResource(R.drawable.circle6);
                        textView.setText(textRepresentation);
                        return true;
                    } else {
                        return false;
                    }

                }
            };
            menuAdapter.setViewBinder(binder);

            // Set here only on first entry; on later visits onResume sets it after the static
            // adapter is kept.
            menuListView.setAdapter(menuAdapter);

        }

        // Attached on every onCreateView, because menuListView is a new view each time even when
        // the adapter is reused.
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
                // The key is wrapped in single quotes before the call, so key X is passed as 'X';
                // IpcRowUpdater builds the same form.
                paramData = MainActivity.databaseHelper.getSync3DE00NRows('\'' + "" + menuData[position][0] + '\'');
                paramNames =  new String[paramData.length];
                for (int i=0; i<paramData.length; i++) {
                    paramNames[i] = paramData[i][1];
                }
               // The row's shown description is matched against the labels to pre-check the value
               // already chosen; an empty description on first entry matches nothing and leaves
               // index 0.
               String paramNam = ((TextView)itemClicked.findViewById(R.id.textMenuCC2)).getText().toString();
                selectedParamIndex = 0;
                // No break, so with duplicate labels the last match is the one pre-checked.
                for (int i=0; i<paramNames.length; i++) {
                    if (paramNam.equals(paramNames[i])) selectedParamIndex = i;
                }
				AlertDialog dialog = new AlertDialog.Builder(rootView.getContext())
                        .setTitle(R.string.Vyberite_parametry)
                        .setNegativeButton(android.R.string.no, null)
                        .setSingleChoiceItems(paramNames, selectedParamIndex,    new DialogInterface.OnClickListener() {
                            // Left empty: the choice is read from the checked position when the
                            // positive button is pressed, so cancelling leaves configHex and the
                            // row unchanged.
                            public void onClick(DialogInterface dialog, int which) {  }
                        })
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // pos indexes paramData and paramNames alike, since both come from
                                // the same query.
                                int pos = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                String nameTofind = paramData[pos][0];
                                //подстановка выбранного значения в битовую строку соответствующего байта конфигурации
                                if (AppState.configHex.length()==20) {
                                    // Positions 0-6 edit the first hex pair. The bit string from
                                    // hexToBinary is sliced by character index assuming 8
                                    // characters: positions 0-4 replace the one character at that
                                    // index, 5 replaces indexes 5-6, so nameTofind must be two
                                    // characters there, and 6 replaces index 7. Example: if A5
                                    // reads as 10100101, position 2 with nameTofind 0 gives
                                    // 10000101.
                                    if (position<7) {
                                        String shortString2000 = AppState.hexToBinary(AppState.configHex.substring(0,2));
                                        String shortString2001 = "";
                                        // Each chained string keeps the previous one unless its
                                        // own case applies, so exactly one slice is replaced; for
                                        // positions 5 and 6 the empty shortString2001 is
                                        // superseded by the later steps.
                                        if ((position!=6)&(position!=5)) shortString2001 = shortString2000.substring(0, position) + nameTofind + shortString2000.substring(position+1);
                                        String shortString2002 = shortString2001;
                                        if (position==5) shortString2002 = shortString2000.substring(0, position) + nameTofind + shortString2000.substring(shortString2000.length()-1);
                                        String shortString2003 = shortString2002;
                                        if (position==6) shortString2003 = shortString2000.substring(0, position+1) + nameTofind;
                                        // The rebuilt pair replaces characters 0-1 and the other
                                        // nine pairs are kept; every block below splices the same
                                        // way at its own offset.
                                        AppState.configHex = AppState.binaryToHex(shortString2003) + AppState.configHex.substring(2);
                                    }
                                    // Positions 7-11 edit pair 2, characters 2-3: 7 sets index 0,
                                    // 8 replaces 1-2, 9 replaces 3-4, 10 sets 5, 11 replaces 6-7.
                                    // Example: 00111100 at position 9 with nameTofind 10 gives 001
                                    // + 10 + 100 = 00110100.
                                    if ((position<12)&(position>6)) {
                                        String shortString2000 = AppState.hexToBinary(AppState.configHex.substring(2,4));
                                        String shortString2001 = "";
                                        if (position==7) shortString2001 = nameTofind + shortString2000.substring(1);
                                        String shortString2002 = shortString2001;
                                        if (position==8) shortString2002 = shortString2000.substring(0, 1) + nameTofind + shortString2000.substring(3);
                                        String shortString2003 = shortString2002;
                                        if (position==9) shortString2003 = shortString2000.substring(0, 3) + nameTofind + shortString2000.substring(5);
                                        String shortString2004 = shortString2003;
                                        if (position==10) shortString2004 = shortString2000.substring(0, 5) + nameTofind + shortString2000.substring(6);
                                        String shortString2005 = shortString2004;
                                        if (position==11) shortString2005 = shortString2000.substring(0, 6) + nameTofind;
                                        AppState.configHex = AppState.configHex.substring(0,2) +  AppState.binaryToHex(shortString2005) + AppState.configHex.substring(4);
                                    }
                                    // Positions 12-19 edit pair 3, one character each, at index
                                    // position minus 12.
                                    if ((position<20)&(position>11)) {
                                        String shortString2000 = AppState.hexToBinary(AppState.configHex.substring(4,6));
                                        String shortString2001 = "";
                                        if (position==12) shortString2001 = nameTofind + shortString2000.substring(1);
                                        String shortString2002 = shortString2001;
                                        if (position==13) shortString2002 = shortString2000.substring(0, 1) + nameTofind + shortString2000.substring(2);
                                        String shortString2003 = shortString2002;
                                        if (position==14) shortString2003 = shortString2000.substring(0, 2) + nameTofind + shortString2000.substring(3);
                                        String shortString2004 = shortString2003;
                                        if (position==15) shortString2004 = shortString2000.substring(0, 3) + nameTofind + shortString2000.substring(4);
                                        String shortString2005 = shortString2004;
                                        if (position==16) shortString2005 = shortString2000.substring(0, 4) + nameTofind + shortString2000.substring(5);
                                        String shortString2006 = shortString2005;
                                        if (position==17) shortString2006 = shortString2000.substring(0, 5) + nameTofind + shortString2000.substring(6);
                                        String shortString2007 = shortString2006;
                                        if (position==18) shortString2007 = shortString2000.substring(0, 6) + nameTofind + shortString2000.substring(7);
                                        String shortString2008 = shortString2007;
                                        if (position==19) shortString2008 = shortString2000.substring(0, 7) + nameTofind;
                                        AppState.configHex = AppState.configHex.substring(0,4) +  AppState.binaryToHex(shortString2008) + AppState.configHex.substring(6);
                                    }
                                    // Positions 20-27 edit pair 4, one character each, at index
                                    // position minus 20.
                                    if ((position<28)&(position>19)) {
                                        String shortString2000 = AppState.hexToBinary(AppState.configHex.substring(6,8));
                                        String shortString2001 = "";
                                        if (position==20) shortString2001 = nameTofind + shortString2000.substring(1);
                                        String shortString2002 = shortString2001;
                                        if (position==21) shortString2002 = shortString2000.substring(0, 1) + nameTofind + shortString2000.substring(2);
                                        String shortString2003 = shortString2002;
                                        if (position==22) shortString2003 = shortString2000.substring(0, 2) + nameTofind + shortString2000.substring(3);
                                        String shortString2004 = shortString2003;
                                        if (position==23) shortString2004 = shortString2000.substring(0, 3) + nameTofind + shortString2000.substring(4);
                                        String shortString2005 = shortString2004;
                                        if (position==24) shortString2005 = shortString2000.substring(0, 4) + nameTofind + shortString2000.substring(5);
                                        String shortString2006 = shortString2005;
                                        if (position==25) shortString2006 = shortString2000.substring(0, 5) + nameTofind + shortString2000.substring(6);
                                        String shortString2007 = shortString2006;
                                        if (position==26) shortString2007 = shortString2000.substring(0, 6) + nameTofind + shortString2000.substring(7);
                                        String shortString2008 = shortString2007;
                                        if (position==27) shortString2008 = shortString2000.substring(0, 7) + nameTofind;
                                        AppState.configHex = AppState.configHex.substring(0,6) +  AppState.binaryToHex(shortString2008) + AppState.configHex.substring(8);
                                    }
                                    // Positions 28-34 edit pair 5: 28-33 set indexes 0-5 and 34
                                    // replaces indexes 6-7.
                                    if ((position<35)&(position>27)) {
                                        String shortString2000 = AppState.hexToBinary(AppState.configHex.substring(8,10));
                                        String shortString2001 = "";
                                        if (position==28) shortString2001 = nameTofind + shortString2000.substring(1);
                                        String shortString2002 = shortString2001;
                                        if (position==29) shortString2002 = shortString2000.substring(0, 1) + nameTofind + shortString2000.substring(2);
                                        String shortString2003 = shortString2002;
                                        if (position==30) shortString2003 = shortString2000.substring(0, 2) + nameTofind + shortString2000.substring(3);
                                        String shortString2004 = shortString2003;
                                        if (position==31) shortString2004 = shortString2000.substring(0, 3) + nameTofind + shortString2000.substring(4);
                                        String shortString2005 = shortString2004;
                                        if (position==32) shortString2005 = shortString2000.substring(0, 4) + nameTofind + shortString2000.substring(5);
                                        String shortString2006 = shortString2005;
                                        if (position==33) shortString2006 = shortString2000.substring(0, 5) + nameTofind + shortString2000.substring(6);
                                        String shortString2007 = shortString2006;
                                        if (position==34) shortString2007 = shortString2000.substring(0, 6) + nameTofind;
                                        AppState.configHex = AppState.configHex.substring(0,8) +  AppState.binaryToHex(shortString2007) + AppState.configHex.substring(10);
                                    }
                                    // Positions 35-40 edit pair 6: 35 replaces indexes 0-1, 36-38
                                    // set 2-4, 39 replaces 5-6 and 40 sets 7.
                                    if ((position<41)&(position>34)) {
                                        String shortString2000 = AppState.hexToBinary(AppState.configHex.substring(10,12));
                                        String shortString2001 = "";
                                        if (position==35) shortString2001 = nameTofind + shortString2000.substring(2);
                                        String shortString2002 = shortString2001;
                                        if (position==36) shortString2002 = shortString2000.substring(0, 2) + nameTofind + shortString2000.substring(3);
                                        String shortString2003 = shortString2002;
                                        if (position==37) shortString2003 = shortString2000.substring(0, 3) + nameTofind + shortString2000.substring(4);
                                        String shortString2004 = shortString2003;
                                        if (position==38) shortString2004 = shortString2000.substring(0, 4) + nameTofind + shortString2000.substring(5);
                                        String shortString2005 = shortString2004;
                                        if (position==39) shortString2005 = shortString2000.substring(0, 5) + nameTofind + shortString2000.substring(7);
                                        String shortString2006 = shortString2005;
                                        if (position==40) shortString2006 = shortString2000.substring(0, 7) + nameTofind;
                                        AppState.configHex = AppState.configHex.substring(0,10) +  AppState.binaryToHex(shortString2006) + AppState.configHex.substring(12);
                                    }
                                    // Positions 41-47 edit pair 7 at indexes 1-7; index 0 of this
                                    // pair is not reached from any row.
                                    if ((position<48)&(position>40)) {
                                        String shortString2000 = AppState.hexToBinary(AppState.configHex.substring(12,14));
                                        String shortString2001 = "";
                                        if (position==41) shortString2001 = shortString2000.substring(0, 1) + nameTofind + shortString2000.substring(2);
                                        String shortString2002 = shortString2001;
                                        if (position==42) shortString2002 = shortString2000.substring(0, 2) + nameTofind + shortString2000.substring(3);
                                        String shortString2003 = shortString2002;
                                        if (position==43) shortString2003 = shortString2000.substring(0, 3) + nameTofind + shortString2000.substring(4);
                                        String shortString2004 = shortString2003;
                                        if (position==44) shortString2004 = shortString2000.substring(0, 4) + nameTofind + shortString2000.substring(5);
                                        String shortString2005 = shortString2004;
                                        if (position==45) shortString2005 = shortString2000.substring(0, 5) + nameTofind + shortString2000.substring(6);
                                        String shortString2006 = shortString2005;
                                        if (position==46) shortString2006 = shortString2000.substring(0, 6) + nameTofind + shortString2000.substring(7);
                                        String shortString2007 = shortString2006;
                                        if (position==47) shortString2007 = shortString2000.substring(0, 7) + nameTofind;
                                        AppState.configHex = AppState.configHex.substring(0,12) +  AppState.binaryToHex(shortString2007) + AppState.configHex.substring(14);
                                    }
                                    // Positions 48-53 edit pair 8: 48 replaces indexes 0-1, 49
                                    // replaces 2-3, 50-52 set 4-6 and 53 sets 7.
                                    if ((position<54)&(position>47)) {
                                        String shortString2000 = AppState.hexToBinary(AppState.configHex.substring(14,16));
                                        String shortString2001 = "";
                                        if (position==48) shortString2001 = nameTofind + shortString2000.substring(2);
                                        String shortString2002 = shortString2001;
                                        if (position==49) shortString2002 = shortString2000.substring(0, 2) + nameTofind + shortString2000.substring(4);
                                        String shortString2003 = shortString2002;
                                        if (position==50) shortString2003 = shortString2000.substring(0, 4) + nameTofind + shortString2000.substring(5);
                                        String shortString2004 = shortString2003;
                                        if (position==51) shortString2004 = shortString2000.substring(0, 5) + nameTofind + shortString2000.substring(6);
                                        String shortString2005 = shortString2004;
                                        if (position==52) shortString2005 = shortString2000.substring(0, 6) + nameTofind + shortString2000.substring(7);
                                        String shortString2006 = shortString2005;
                                        if (position==53) shortString2006 = shortString2000.substring(0, 7) + nameTofind;
                                        AppState.configHex = AppState.configHex.substring(0,14) +  AppState.binaryToHex(shortString2006) + AppState.configHex.substring(16);
                                    }
                                    // Positions 54-60 edit pair 9: 54-58 set indexes 0-4, 59
                                    // replaces 5-6 and 60 sets 7.
                                    if ((position<61)&(position>53)) {
                                        String shortString2000 = AppState.hexToBinary(AppState.configHex.substring(16,18));
                                        String shortString2001 = "";
                                        if (position==54) shortString2001 = nameTofind + shortString2000.substring(1);
                                        String shortString2002 = shortString2001;
                                        if (position==55) shortString2002 = shortString2000.substring(0, 1) + nameTofind + shortString2000.substring(2);
                                        String shortString2003 = shortString2002;
                                        if (position==56) shortString2003 = shortString2000.substring(0, 2) + nameTofind + shortString2000.substring(3);
                                        String shortString2004 = shortString2003;
                                        if (position==57) shortString2004 = shortString2000.substring(0, 3) + nameTofind + shortString2000.substring(4);
                                        String shortString2005 = shortString2004;
                                        if (position==58) shortString2005 = shortString2000.substring(0, 4) + nameTofind + shortString2000.substring(5);
                                        String shortString2006 = shortString2005;
                                        if (position==59) shortString2006 = shortString2000.substring(0, 5) + nameTofind + shortString2000.substring(7);
                                        String shortString2007 = shortString2006;
                                        if (position==60) shortString2007 = shortString2000.substring(0, 7) + nameTofind;
                                        AppState.configHex = AppState.configHex.substring(0,16) +  AppState.binaryToHex(shortString2007) + AppState.configHex.substring(18);
                                    }
                                    // Positions 61-66 edit the last pair: 61-62 set indexes 0-1,
                                    // 63 replaces 2-3, 64 sets 4, 65 replaces 5-6 and 66 sets 7.
                                    // Rows from 67 on change no byte.
                                    if ((position<67)&(position>60)) {
                                        String shortString2000 = AppState.hexToBinary(AppState.configHex.substring(18,20));
                                        String shortString2001 = "";
                                        if (position==61) shortString2001 = nameTofind + shortString2000.substring(1);
                                        String shortString2002 = shortString2001;
                                        if (position==62) shortString2002 = shortString2000.substring(0, 1) + nameTofind + shortString2000.substring(2);
                                        String shortString2003 = shortString2002;
                                        if (position==63) shortString2003 = shortString2000.substring(0, 2) + nameTofind + shortString2000.substring(4);
                                        String shortString2004 = shortString2003;
                                        if (position==64) shortString2004 = shortString2000.substring(0, 4) + nameTofind + shortString2000.substring(5);
                                        String shortString2005 = shortString2004;
                                        if (position==65) shortString2005 = shortString2000.substring(0, 5) + nameTofind + shortString2000.substring(7);
                                        String shortString2006 = shortString2005;
                                        if (position==66) shortString2006 = shortString2000.substring(0, 7) + nameTofind;
                                        // With the length at 20, substring(20) is empty, so
                                        // nothing follows the last pair.
                                        AppState.configHex = AppState.configHex.substring(0,18) +  AppState.binaryToHex(shortString2006) + AppState.configHex.substring(20);
                                    }
                                }
                                // A new map replaces the row so name and name2 stay and only
                                // description changes; the label stored here is what the next tap
                                // matches to pre-check the choice.
                                HashMap<String, Object> menuItem;
                                menuItem = new HashMap<String, Object>();
                                menuItem.put("name",  menuData[position][0]);
                                menuItem.put("name2",  menuData[position][1]);
                                menuItem.put("description", paramNames[pos]);
                                menuItems.set(position, menuItem);
                                menuAdapter.notifyDataSetChanged();
                            }
                        })
                        .create();
                dialog.show();
                // The positive button exists only once the dialog is shown, so its colour is set
                // after show.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(rootView.getResources().getColor(R.color.colorPrimary));
				
               

            }
        });
        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the fragment visible. When a saved state exists, reattaches the static adapter
        // that onCreateView did not set and restores the list position.
        AppState.sync3De00Selected = true;

        if (savedListState != null) {
            menuListView.setAdapter(menuAdapter);
            menuListView.onRestoreInstanceState(savedListState);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared as the fragment leaves the screen, pairing with the set in onResume.
        AppState.sync3De00Selected = false;

        if (menuListView != null) {
            // Saving here makes savedListState non-null, which puts onCreateView into reuse mode
            // on the next visit.
            savedListState = menuListView.onSaveInstanceState();
        }
    }

}
