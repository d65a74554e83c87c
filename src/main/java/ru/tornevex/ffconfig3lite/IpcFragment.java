/*
 * Builds the IPC tools screen: a list with one row per configuration block and an odometer field.
 * The list, its rows, the adapter and the field are kept in static fields, so IpcRowUpdater can
 * write reply values into them on the UI thread. onCreateView sets the target address and builds
 * the rows only once. onPause saves the list's scroll state, and onResume reattaches the same
 * adapter. While the screen is shown, ipcSelected is set and an up arrow replaces the drawer icon.
 */
package ru.tornevex.ffconfig3lite;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * IPC tools screen: six rows for the six configuration blocks (IpcRowUpdater and the IPC
 * backup fill them, ItemViewBinder lets them be edited) and the mileage field.
 */
public class IpcFragment extends Fragment {

    public static ListView toolList;
    public static String[] toolNames;
    public static ArrayList<HashMap<String, Object>> toolItems;
    public static SimpleAdapter toolAdapter;
    public static EditText odoEdit;
    /**
     * Saved in onPause. While it is non-null, onCreateView keeps the existing rows and onResume
     * attaches the existing adapter.
     */
    public static Parcelable cachedItems;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_ipc, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_ipc, container, false);
        setHasOptionsMenu(true);

        // Selects the IPC, whose replies arrive with id 728, as the module this screen talks to;
        // this is set again each time the view is created.
        AppState.ecuAddress = "728";
        MainActivity.toolbar.setTitle(MainActivity.resources.getString(R.string.instrumenty));
        // The ipc string needs at least three characters, or substring throws.
        MainActivity.toolbar.setSubtitle(MainActivity.resources.getString(R.string.ipc).substring(0, 3));

        toolList = root.findViewById(R.id.listViewIpc);
        odoEdit = root.findViewById(R.id.editTextOdo);

        // Rows are built only once. On later views onResume reattaches the same toolItems, so
        // values already written by IpcRowUpdater are kept.
        if (cachedItems == null) {
            toolNames = MainActivity.resources.getStringArray(R.array.ipc_blocks);
            toolItems = new ArrayList<>();
            // IpcRowUpdater replaces rows 0-5 by index, so ipc_blocks must give at least six
            // names.
            for (int i = 0; i < toolNames.length; i++) {
                HashMap<String, Object> item = new HashMap<>();
                item.put("name", toolNames[i]);
                item.put("description", "");
                toolItems.add(item);
            }
            String[] from = {"name", "description"};
            int[] to = {R.id.itemTextViewIpc, R.id.itemEditTextIpc};
            toolAdapter = new SimpleAdapter(root.getContext(), toolItems, R.layout.ipc_item, from, to);
            toolAdapter.setViewBinder(new ItemViewBinder());
            toolList.setAdapter(toolAdapter);
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppState.ipcSelected = true;
        // The drawer indicator stays off while the screen is shown; onPause turns it back on, and
        // syncState redraws the toggle icon both times.
        MainActivity.drawerToggle.setDrawerIndicatorEnabled(false);
        MainActivity.drawerToggle.syncState();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (cachedItems != null) {
            toolList.setAdapter(toolAdapter);
            toolList.onRestoreInstanceState(cachedItems);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppState.ipcSelected = false;
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        MainActivity.drawerToggle.setDrawerIndicatorEnabled(true);
        MainActivity.drawerToggle.syncState();

        // toolList is null only if onCreateView has never run; in that case the earlier
        // cachedItems is left as it was.
        if (toolList != null) {
            cachedItems = toolList.onSaveInstanceState();
        }
    }
}
