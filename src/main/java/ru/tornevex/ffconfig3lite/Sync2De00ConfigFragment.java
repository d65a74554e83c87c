/*
 * Shows a list of items read from the database and lets the user pick a value for each one.
 * Picking a value also rewrites bits of the shared hex string AppState.sync2DE00Hex. onCreateView
 * builds the rows and the adapter only while savedListState is null. A click loads that item's
 * options, preselects the row's current description in a single-choice dialog, and on confirm
 * splices the option's bit string into one byte and writes the option name back into the row.
 * onPause saves the list's scroll state and onResume reattaches the static adapter and restores
 * it, so the same menuItems survive view rebuilds, and AppState.sync2De00Selected is true only
 * between onResume and onPause.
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

/**
 * Lists the Sync2 DE00 items, and picking a value for an item rewrites bits of
 * AppState.sync2DE00Hex. List state is static so it outlives the fragment view.
 */
public class Sync2De00ConfigFragment extends Fragment {

    /**
     * Reassigned on every onCreateView to the list in the new view, so after a rebuild it never
     * points at a detached list.
     */
    public static ListView listView;

    /**
     * One map per row with the keys name, name2 and description. It is the adapter's backing list,
     * so replacing an entry and calling notifyDataSetChanged is how a row on screen changes.
     */
    public static ArrayList<HashMap<String, Object>> menuItems;
    /**
     * Each row holds a key at index 0 and a title at index 1. The key is also used for the value
     * lookup on click.
     */
    public static String[][] menuData;

    /**
     * Rebuilt on each item click from paramData, so its indexes match both the dialog choices and
     * the rows of paramData.
     */
    public static String[] paramNames;
    /**
     * paramNames[i] is the display name of paramData[i], and paramData[i][0] is the bit string
     * written when that choice is confirmed.
     */
    public static String[][] paramData;

    /**
     * Created once, in the first onCreateView, and reused by onResume afterwards.
     */
    public static SimpleAdapter adapter;

    /**
     * The choice checked when the dialog opens. It is reset to 0 before each search, so a value
     * from an earlier click never carries over.
     */
    public static int selectedIndex = 0;
    /**
     * Stays null until the first onPause. From then on it is never set back to null, so
     * onCreateView skips the database rebuild for as long as the class stays loaded.
     */
    public static Parcelable savedListState;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // This callback runs only because onCreateView calls setHasOptionsMenu(true).
        inflater.inflate(R.menu.menu_sync2_de00, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The click listener is attached on every call, because listView is a new object each time.
     * The rows and adapter are built only on the first call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_config, container, false);
        // Overwrites the shared ECU address with 7D8 each time this view is built.
        AppState.ecuAddress = "7D8";
        MainActivity.toolbar.setTitle(R.string.app_name);
        MainActivity.toolbar.setSubtitle(R.string.ConfigurationSync2DE00);
        // Without this call the fragment's options menu from onCreateOptionsMenu would not be
        // added to the toolbar.
        setHasOptionsMenu(true);
        listView = view.findViewById(R.id.listViewMenuCC);
        // A null savedListState means a first build from the database. Otherwise the static
        // menuItems and adapter are reused and reattached in onResume.
        if (savedListState == null) {
            menuItems = new ArrayList<>();
            // Each returned row needs at least two columns, because indexes 0 and 1 are read for
            // every row.
            menuData = MainActivity.databaseHelper.getSync2DE00Rows();
            // Rows are added in the same order as menuData, so a list position indexes menuData
            // and menuItems alike, which the click handler relies on.
            for (int i = 0; i < menuData.length; i++) {
                HashMap<String, Object> m = new HashMap<>();
                m.put("name", menuData[i][0]);
                m.put("name2", menuData[i][1]);
                // The description stays empty until a value is chosen, and the click handler reads
                // it back to preselect.
                m.put("description", "");
                menuItems.add(m);
            }
            // The three map keys are bound to the three TextViews in the same order: name to
            // textMenuCC, name2 to textMenuCC1 and description to textMenuCC2.
            adapter = new SimpleAdapter(view.getContext(), menuItems, R.layout.cc_menu, new String[]{"name", "name2", "description"}, new int[]{R.id.textMenuCC, R.id.textMenuCC1, R.id.textMenuCC2});
            SimpleAdapter.ViewBinder binder = new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data, String textRepresentation) {
                    // view is the single TextView being bound. For textMenuCC, findViewById on it
                    // returns the view itself. For the other ids the result is not used.
                    TextView textView = view.findViewById(R.id.textMenuCC);
                    // Only textMenuCC is bound here. Returning false leaves the other two views to
                    // the default SimpleAdapter binding.
                    if (view.getId() == R.id.textMenuCC) {
                        // A new Random is made for every bind call, and each of the seven tests
                        // below compares against the same single roll.
                        Random r = new Random();
                        // nextInt(7) yields 0 to 6, so exactly one circle drawable is set. It is
                        // rolled again on every bind, so the colour can change on scroll or
                        // refresh.
                        int rand = r.nextInt(7);
                        if (rand == 0){
                            textView.setBackgroundResource(R.drawable.circle);
                        }
                        if (rand == 1){
                            textView.setBackgroundResource(R.drawable.circle1);
                        }
                        if (rand == 2){
                            textView.setBackgroundResource(R.drawable.circle2);
                        }
                        if (rand == 3){
                            textView.setBackgroundResource(R.drawable.circle3);
                        }
                        if (rand == 4){
                            textView.setBackgroundResource(R.drawable.circle4);
                        }
                        if (rand == 5){
                            textView.setBackgroundResource(R.drawable.circle5);
                        }
                        if (rand == 6){
                            textView.setBackgroundResource(R.drawable.circle6);
                        }
                        // Because true is returned, SimpleAdapter does no binding of its own for
                        // this view, so the text must be set here or the key would not appear.
                        textView.setText(textRepresentation);
                        return true;
                    }
                    return false;
                }
            };
            // The binder must be set before the adapter reaches the list, so the first rows drawn
            // already use it.
            adapter.setViewBinder(binder);
            listView.setAdapter(adapter);
        }
        // Both the click position and menuData are read inside the listener, so menuData must
        // still match the rows in menuItems.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

                // The item key is wrapped in single quotes before the lookup.
                paramData = MainActivity.databaseHelper.getSync2DE00NRows("'" + menuData[position][0] + "'");
                paramNames = new String[paramData.length];
                for (int i = 0; i < paramData.length; i++) {
                    paramNames[i] = paramData[i][1];
                }
                // The row's current description is matched against the names. With no match, such
                // as an empty description, index 0 is preselected. With duplicate names, the last
                // match wins.
                String selectedName = (((TextView) itemView.findViewById(R.id.textMenuCC2))).getText().toString();
                // If selectedName is empty, as for a row never edited, no name can match and the
                // dialog opens on the first option.
                selectedIndex = 0;
                for (int i = 0; i < paramNames.length; i++) {
                    if (selectedName.equals(paramNames[i])) {
                        selectedIndex = i;
                    }
                }
                // The dialog is built from view.getContext(), the context of the view that the
                // list came from.
                AlertDialog dialog = new AlertDialog.Builder(view.getContext())
                        .setTitle(R.string.Vyberite_parametry)
                        .setNegativeButton(android.R.string.no, null)
                        .setSingleChoiceItems(paramNames, selectedIndex, new DialogInterface.OnClickListener() {
                            // Clicking a choice only moves the check mark. The value is read from
                            // the dialog's list when the positive button is pressed, so cancelling
                            // changes nothing.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            // Runs only on the positive button. It edits the hex string and the
                            // row's description, in that order.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog's own list keeps the checked position, which is why
                                // the empty choice listener above is enough.
                                ListView lw = ((AlertDialog) dialog).getListView();
                                // A choice is always preselected, so a checked position exists
                                // whenever the list is not empty.
                                int checkedPosition = lw.getCheckedItemPosition();
                                // The bit string of the chosen option. Its length must equal the
                                // width of the slice that this position replaces, or the rebuilt
                                // byte is not 8 characters long.
                                String replace = paramData[checkedPosition][0];
                                // selectedItem equals position. The range checks use one and the
                                // slices use the other.
                                int selectedItem = position;
                                String tmpBit;
                                String tmpNewBit = "";
                                // Splice the chosen value into the bits of the byte that holds this item
                                if ((AppState.sync2DE00Hex.length() == 20)){
                                    // Each list position maps to a fixed slice of one byte. Byte k
                                    // is hex characters 2k to 2k+2: positions 0-6 use byte 0, 7-11
                                    // byte 1, 12-19 byte 2, 20-27 byte 3, 28-34 byte 4, 35-40 byte
                                    // 5, 41-47 byte 6, 48-53 byte 7, 54-60 byte 8 and 61-66 byte
                                    // 9. Positions from 67 change no byte.
                                    if (selectedItem < 7) {
                                        // The slices reach index 7, so hexToBinary must return at least
                                        // 8 characters here.
                                        tmpBit = AppState.hexToBinary(AppState.sync2DE00Hex.substring(0, 2));
                                        // Positions 5 and 6 are excluded because their slices are
                                        // not one character wide. Positions 0 to 4 each cover one
                                        // bit at the index equal to the position.
                                        if ((position != 6) & (position != 5)) {
                                            // For positions 0 to 4, the single character at that
                                            // index is replaced. For example, position 2 with
                                            // "00000000" and replace "1" gives "00100000".
                                            tmpNewBit = tmpBit.substring(0, position) + replace + tmpBit.substring(position + 1);
                                            System.out.println("tmpBit.substring(0, position)=" + tmpBit.substring(0, position));
                                            System.out.println("tmpBit.substring(position,tmpBit.length() - 1="+tmpBit.substring(position,tmpBit.length() - 1));
                                            System.out.println("tmpNewBit=" + tmpNewBit);
                                        }
                                        // For example, tmpBit "10100110" with replace "01" gives
                                        // "10100" + "01" + "0" = "10100010".
                                        if (position == 5) {
                                            // Position 5 replaces indexes 5 and 6 and keeps the
                                            // last character, so replace must be two characters
                                            // long here.
                                            tmpNewBit = tmpBit.substring(0, position) + replace + tmpBit.substring(tmpBit.length() - 1);
                                            System.out.println("tmpNewBit5=" + tmpNewBit);
                                        }
                                        // The prefix keeps indexes 0 to 6, so replace must be one
                                        // character here.
                                        if (position == 6){
                                            // Position 6 writes the last character, index 7.
                                            tmpNewBit = tmpBit.substring(0, position + 1) + replace;
                                            System.out.println("tmpNewBit6=" + tmpNewBit);
                                        }
                                        // The new byte must come back from binaryToHex as two
                                        // characters. Any other length changes the total and the
                                        // 20-character check then blocks further edits.
                                        AppState.sync2DE00Hex = (AppState.binaryToHex(tmpNewBit)) + (AppState.sync2DE00Hex.substring(2));
                                        // Only the first two hex characters change. The rest of
                                        // the string is appended unchanged from index 2.
                                        System.out.println("Variables.sync3D200=" + AppState.sync2DE00Hex);
                                    }
                                    // Positions 7 to 11 edit byte 1, hex characters 2 and 3.
                                    if ((selectedItem < 12) & (selectedItem > 6)) {
                                        tmpBit = AppState.hexToBinary(AppState.sync2DE00Hex.substring(2, 4));
                                        // The width of each slice is the gap between the kept
                                        // prefix and suffix. Replace must have that exact length.
                                        // For example, position 8 removes indexes 1 and 2, so it
                                        // needs two characters.
                                        if (position == 7) tmpNewBit = replace + tmpBit.substring(1);
                                        if (position == 8) tmpNewBit = tmpBit.substring(0, 1) + replace + tmpBit.substring(3);
                                        // Position 9 removes indexes 3 and 4, so replace is two
                                        // characters. Position 10 below is one bit, index 5.
                                        if (position == 9) tmpNewBit = tmpBit.substring(0, 3) + replace + tmpBit.substring(5);
                                        if (position == 10) tmpNewBit = tmpBit.substring(0, 5) + replace + tmpBit.substring(6);
                                        // Position 11 keeps indexes 0 to 5 and replaces 6 and 7,
                                        // so replace must be two characters.
                                        if (position == 11) tmpNewBit = tmpBit.substring(0, 6) + replace;
                                        String newHex = AppState.binaryToHex(tmpNewBit);
                                        // The string is rebuilt as the untouched byte 0, the new
                                        // byte, and everything from character 4 onward.
                                        AppState.sync2DE00Hex = (AppState.sync2DE00Hex.substring(0, 2)) + newHex + (AppState.sync2DE00Hex.substring(4));
                                        System.out.println("tmpNewBit==" + tmpNewBit);
                                        System.out.println("Variables.sync2DE00=" + AppState.sync2DE00Hex);
                                    }
                                    // Positions 12 to 19 edit byte 2, hex characters 4 and 5. The
                                    // bit index is the position minus 12.
                                    if ((selectedItem < 20) & (selectedItem > 11)) {
                                        tmpBit = AppState.hexToBinary(AppState.sync2DE00Hex.substring(4, 6));
                                        // In this byte every position is one bit wide. Position 14
                                        // with "00000000" and replace "1" gives "00" + "1" +
                                        // "00000" = "00100000".
                                        if (position == 12) tmpNewBit = replace + tmpBit.substring(1);
                                        if (position == 13) tmpNewBit = tmpBit.substring(0, 1) + replace + tmpBit.substring(2);
                                        if (position == 14) tmpNewBit = tmpBit.substring(0, 2) + replace + tmpBit.substring(3);
                                        if (position == 15) tmpNewBit = tmpBit.substring(0, 3) + replace + tmpBit.substring(4);
                                        if (position == 16) tmpNewBit = tmpBit.substring(0, 4) + replace + tmpBit.substring(5);
                                        if (position == 17) tmpNewBit = tmpBit.substring(0, 5) + replace + tmpBit.substring(6);
                                        if (position == 18) tmpNewBit = tmpBit.substring(0, 6) + replace + tmpBit.substring(7);
                                        if (position == 19) tmpNewBit = tmpBit.substring(0, 7) + replace;
                                        String newHex = AppState.binaryToHex(tmpNewBit);
                                        // The same rebuild as for byte 1, shifted by one byte:
                                        // prefix up to 4, new byte, suffix from 6.
                                        AppState.sync2DE00Hex = (AppState.sync2DE00Hex.substring(0, 4)) + newHex + (AppState.sync2DE00Hex.substring(6));
                                        System.out.println("tmpNewBit==" + tmpNewBit);
                                        System.out.println("Variables.sync2DE00=" + AppState.sync2DE00Hex);
                                    }
                                    // Positions 20 to 27 edit byte 3, hex characters 6 and 7, one
                                    // bit each. For example, position 25 writes index 5.
                                    if ((selectedItem < 28) & (selectedItem > 19)) {
                                        tmpBit = AppState.hexToBinary(AppState.sync2DE00Hex.substring(6, 8));
                                        if (position == 20) tmpNewBit = replace + tmpBit.substring(1);
                                        if (position == 21) tmpNewBit = tmpBit.substring(0, 1) + replace + tmpBit.substring(2);
                                        if (position == 22) tmpNewBit = tmpBit.substring(0, 2) + replace + tmpBit.substring(3);
                                        if (position == 23) tmpNewBit = tmpBit.substring(0, 3) + replace + tmpBit.substring(4);
                                        if (position == 24) tmpNewBit = tmpBit.substring(0, 4) + replace + tmpBit.substring(5);
                                        if (position == 25) tmpNewBit = tmpBit.substring(0, 5) + replace + tmpBit.substring(6);
                                        if (position == 26) tmpNewBit = tmpBit.substring(0, 6) + replace + tmpBit.substring(7);
                                        if (position == 27) tmpNewBit = tmpBit.substring(0, 7) + replace;
                                        String newHex = AppState.binaryToHex(tmpNewBit);
                                        AppState.sync2DE00Hex = (AppState.sync2DE00Hex.substring(0, 6)) + newHex + (AppState.sync2DE00Hex.substring(8));
                                        System.out.println("tmpNewBit==" + tmpNewBit);
                                        System.out.println("Variables.sync2DE00=" + AppState.sync2DE00Hex);
                                    }
                                    // Positions 28 to 33 edit byte 4, hex characters 8 and 9, one
                                    // bit each at indexes 0 to 5. Position 34 replaces indexes 6
                                    // and 7 with a two-character value.
                                    if ((selectedItem < 35) & (selectedItem > 27)) {
                                        tmpBit = AppState.hexToBinary(AppState.sync2DE00Hex.substring(8, 10));
                                        if (position == 28) tmpNewBit = replace + tmpBit.substring(1);
                                        if (position == 29) tmpNewBit = tmpBit.substring(0, 1) + replace + tmpBit.substring(2);
                                        if (position == 30) tmpNewBit = tmpBit.substring(0, 2) + replace + tmpBit.substring(3);
                                        if (position == 31) tmpNewBit = tmpBit.substring(0, 3) + replace + tmpBit.substring(4);
                                        if (position == 32) tmpNewBit = tmpBit.substring(0, 4) + replace + tmpBit.substring(5);
                                        if (position == 33) tmpNewBit = tmpBit.substring(0, 5) + replace + tmpBit.substring(6);
                                        if (position == 34) tmpNewBit = tmpBit.substring(0, 6) + replace;
                                        String newHex = AppState.binaryToHex(tmpNewBit);
                                        AppState.sync2DE00Hex = (AppState.sync2DE00Hex.substring(0, 8)) + newHex + (AppState.sync2DE00Hex.substring(10));
                                        System.out.println("tmpNewBit==" + tmpNewBit);
                                        System.out.println("Variables.sync2DE00=" + AppState.sync2DE00Hex);
                                    }
                                    // Positions 35 to 40 edit byte 5, hex characters 10 and 11.
                                    // Positions 36 to 39 are one bit each at indexes 2 to 5, and
                                    // position 40 writes indexes 6 and 7.
                                    if ((selectedItem < 41) & (selectedItem > 34)) {
                                        tmpBit = AppState.hexToBinary(AppState.sync2DE00Hex.substring(10, 12));
                                        // Position 35 drops indexes 0 and 1, so replace needs two
                                        // characters. For example, "11111111" with "00" gives
                                        // "00111111".
                                        if (position == 35) tmpNewBit = replace + tmpBit.substring(2);
                                        if (position == 36) tmpNewBit = tmpBit.substring(0, 2) + replace + tmpBit.substring(3);
                                        if (position == 37) tmpNewBit = tmpBit.substring(0, 3) + replace + tmpBit.substring(4);
                                        if (position == 38) tmpNewBit = tmpBit.substring(0, 4) + replace + tmpBit.substring(5);
                                        if (position == 39) tmpNewBit = tmpBit.substring(0, 5) + replace + tmpBit.substring(6);
                                        if (position == 40) tmpNewBit = tmpBit.substring(0, 6) + replace;
                                        String newHex = AppState.binaryToHex(tmpNewBit);
                                        AppState.sync2DE00Hex = (AppState.sync2DE00Hex.substring(0, 10)) + newHex + (AppState.sync2DE00Hex.substring(12));
                                        System.out.println("tmpNewBit==" + tmpNewBit);
                                        System.out.println("Variables.sync2DE00=" + AppState.sync2DE00Hex);
                                    }
                                    // Positions 41 to 47 edit byte 6, hex characters 12 and 13.
                                    // Position 41 takes indexes 0 and 1, positions 42 to 46 take
                                    // one bit each at indexes 2 to 6, and position 47 takes index
                                    // 7.
                                    if ((selectedItem < 48) & (selectedItem > 40)) {
                                        tmpBit = AppState.hexToBinary(AppState.sync2DE00Hex.substring(12, 14));
                                        if (position == 41) tmpNewBit = replace + tmpBit.substring(2);
                                        if (position == 42) tmpNewBit = tmpBit.substring(0, 2) + replace + tmpBit.substring(3);
                                        if (position == 43) tmpNewBit = tmpBit.substring(0, 3) + replace + tmpBit.substring(4);
                                        if (position == 44) tmpNewBit = tmpBit.substring(0, 4) + replace + tmpBit.substring(5);
                                        if (position == 45) tmpNewBit = tmpBit.substring(0, 5) + replace + tmpBit.substring(6);
                                        if (position == 46) tmpNewBit = tmpBit.substring(0, 6) + replace + tmpBit.substring(7);
                                        if (position == 47) tmpNewBit = tmpBit.substring(0, 7) + replace;
                                        String newHex = AppState.binaryToHex(tmpNewBit);
                                        AppState.sync2DE00Hex = (AppState.sync2DE00Hex.substring(0, 12)) + newHex + (AppState.sync2DE00Hex.substring(14));
                                        System.out.println("tmpNewBit==" + tmpNewBit);
                                        System.out.println("Variables.sync2DE00=" + AppState.sync2DE00Hex);
                                    }
                                    // Positions 48 to 53 edit byte 7, hex characters 14 and 15.
                                    // Position 48 writes index 0, position 49 writes indexes 2 and
                                    // 3, and positions 50 to 53 write indexes 4 to 7. No position
                                    // in this byte writes index 1.
                                    if ((selectedItem < 54) & (selectedItem > 47)) {
                                        tmpBit = AppState.hexToBinary(AppState.sync2DE00Hex.substring(14, 16));
                                        if (position == 48) tmpNewBit = replace + tmpBit.substring(1);
                                        if (position == 49) tmpNewBit = tmpBit.substring(0, 2) + replace + tmpBit.substring(4);
                                        if (position == 50) tmpNewBit = tmpBit.substring(0, 4) + replace + tmpBit.substring(5);
                                        if (position == 51) tmpNewBit = tmpBit.substring(0, 5) + replace + tmpBit.substring(6);
                                        if (position == 52) tmpNewBit = tmpBit.substring(0, 6) + replace + tmpBit.substring(7);
                                        if (position == 53) tmpNewBit = tmpBit.substring(0, 7) + replace;
                                        String newHex = AppState.binaryToHex(tmpNewBit);
                                        AppState.sync2DE00Hex = (AppState.sync2DE00Hex.substring(0, 14)) + newHex + (AppState.sync2DE00Hex.substring(16));
                                        System.out.println("tmpNewBit==" + tmpNewBit);
                                        System.out.println("Variables.sync2DE00=" + AppState.sync2DE00Hex);
                                    }
                                    // Positions 54 to 60 edit byte 8, hex characters 16 and 17.
                                    // Positions 54 to 58 are one bit each at indexes 0 to 4,
                                    // position 59 replaces indexes 5 and 6, and position 60 writes
                                    // index 7.
                                    if ((selectedItem < 61) & (selectedItem > 53)) {
                                        tmpBit = AppState.hexToBinary(AppState.sync2DE00Hex.substring(16, 18));
                                        if (position == 54) tmpNewBit = replace + tmpBit.substring(1);
                                        if (position == 55) tmpNewBit = tmpBit.substring(0, 1) + replace + tmpBit.substring(2);
                                        if (position == 56) tmpNewBit = tmpBit.substring(0, 2) + replace + tmpBit.substring(3);
                                        if (position == 57) tmpNewBit = tmpBit.substring(0, 3) + replace + tmpBit.substring(4);
                                        if (position == 58) tmpNewBit = tmpBit.substring(0, 4) + replace + tmpBit.substring(5);
                                        if (position == 59) tmpNewBit = tmpBit.substring(0, 5) + replace + tmpBit.substring(7);
                                        if (position == 60) tmpNewBit = tmpBit.substring(0, 7) + replace;
                                        String newHex = AppState.binaryToHex(tmpNewBit);
                                        AppState.sync2DE00Hex = (AppState.sync2DE00Hex.substring(0, 16)) + newHex + (AppState.sync2DE00Hex.substring(18));
                                        System.out.println("tmpNewBit==" + tmpNewBit);
                                        System.out.println("Variables.sync2DE00=" + AppState.sync2DE00Hex);
                                    }
                                    // Positions 61 to 66 edit byte 9, hex characters 18 and 19.
                                    // The slices are index 0, index 1, indexes 2 and 3, index 4,
                                    // indexes 5 and 6, and index 7.
                                    if ((selectedItem < 67) & (selectedItem > 60)) {
                                        tmpBit = AppState.hexToBinary(AppState.sync2DE00Hex.substring(18, 20));
                                        if (position == 61) tmpNewBit = replace + tmpBit.substring(1);
                                        if (position == 62) tmpNewBit = tmpBit.substring(0, 1) + replace + tmpBit.substring(2);
                                        if (position == 63) tmpNewBit = tmpBit.substring(0, 2) + replace + tmpBit.substring(4);
                                        if (position == 64) tmpNewBit = tmpBit.substring(0, 4) + replace + tmpBit.substring(5);
                                        if (position == 65) tmpNewBit = tmpBit.substring(0, 5) + replace + tmpBit.substring(7);
                                        if (position == 66) tmpNewBit = tmpBit.substring(0, 7) + replace;
                                        String newHex = AppState.binaryToHex(tmpNewBit);
                                        // For this last byte, substring(20) is empty, so the new
                                        // byte ends the string.
                                        AppState.sync2DE00Hex = (AppState.sync2DE00Hex.substring(0, 18)) + newHex + (AppState.sync2DE00Hex.substring(20));
                                        System.out.println("tmpNewBit==" + tmpNewBit);
                                        System.out.println("Variables.sync2DE00=" + AppState.sync2DE00Hex);
                                    }
                                }
                                // The row is replaced with the chosen name as its description.
                                // notifyDataSetChanged redraws it and also re-rolls the circle
                                // colours.
                                HashMap<String, Object> m = new HashMap<>();
                                // A fresh map is built instead of editing the old one, with the
                                // same name and title as the row being replaced.
                                m.put("name", menuData[position][0]);
                                m.put("name2", menuData[position][1]);
                                // On the next click of this row, this name is read back from
                                // textMenuCC2 to preselect the same choice. The description is
                                // updated even when the hex string had the wrong length and was
                                // left unchanged.
                                m.put("description", paramNames[checkedPosition]);
                                // position indexes menuItems directly, which holds only because
                                // the rows were added in menuData order.
                                menuItems.set(position, m);
                                adapter.notifyDataSetChanged();
                            }
                        })
                        .create();
                // The dialog is shown before any button lookup, because the buttons exist only
                // after show().
                dialog.show();
                // getButton returns null until the dialog is shown, so this must follow show(). It
                // colours the positive button.
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // The colour comes from R.color.colorPrimary through the resources of the
                // fragment's view.
                negativeButton.setTextColor(view.getResources().getColor(R.color.colorPrimary));
            }
        });
        // The returned view holds listView, whose listener captures this view for building
        // dialogs.
        return view;
    }

    /**
     * Reattaching is needed when savedListState is set, because onCreateView then skipped
     * setAdapter on the new listView.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, paired with the reset in onPause.
        AppState.sync2De00Selected = true;
        if (savedListState != null) {
            listView.setAdapter(adapter);
            // Restores the scroll position saved in onPause, after the adapter is attached so
            // there are rows to restore onto.
            listView.onRestoreInstanceState(savedListState);
        }
    }

    @Override
    public void onPause() {
        // The flag is cleared and the state saved on every pause, even when the fragment comes
        // back later.
        super.onPause();
        AppState.sync2De00Selected = false;
        // listView is null only when no view has been built yet, and then there is no state to
        // save.
        if (listView != null) {
            // This first non-null save is what makes later onCreateView calls reuse the static
            // rows and adapter.
            savedListState = listView.onSaveInstanceState();
        }
    }
}
