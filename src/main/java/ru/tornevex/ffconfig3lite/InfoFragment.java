package ru.tornevex.ffconfig3lite;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Information screen: one row per module, which InfoMessage rewrites while InfoReadThread reads.
 * The rows are static, so a read keeps its results when the screen is shown again.
 */
public class InfoFragment extends Fragment {

    /**
     * Row labels in module order; InfoReadThread and ErrorReadThread post to these positions.
     */
    static final int[] moduleLabels = {R.string.tcm, R.string.pcm, R.string.apim, R.string.sasm, R.string.abs,
            R.string.rcm, R.string.bcm, R.string.fcdim, R.string.pdm, R.string.ddm, R.string.acm, R.string.ipc};

    public static ArrayList<HashMap<String, Object>> infoItems;
    public static SimpleAdapter adapter;
    public static ListView listView;
    /**
     * Saved in onPause. While it is non-null, onCreateView keeps the existing rows and onResume
     * attaches the existing adapter.
     */
    public static Parcelable cachedItems;

    /**
     * The twelve module rows before a read: "name" is the circle drawable, "name2" the label.
     */
    static ArrayList<HashMap<String, Object>> moduleRows() {
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < moduleLabels.length; i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("name", R.drawable.circle);
            map.put("name2", MainActivity.resources.getString(moduleLabels[i]));
            map.put("description", "");
            rows.add(map);
        }
        return rows;
    }

    static SimpleAdapter moduleAdapter(Context context, ArrayList<HashMap<String, Object>> rows) {
        String[] from = {"name", "name2", "description"};
        int[] to = {R.id.imageModule, R.id.textModuleName, R.id.textModuleDescription};
        return new SimpleAdapter(context, rows, R.layout.module_item, from, to);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_info, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_config, container, false);

        MainActivity.toolbar.setTitle(R.string.app_name);
        MainActivity.toolbar.setSubtitle(R.string.title_info);
        setHasOptionsMenu(true);

        listView = root.findViewById(R.id.listViewMenuCC);

        if (cachedItems == null) {
            infoItems = moduleRows();
            adapter = moduleAdapter(root.getContext(), infoItems);
            listView.setAdapter(adapter);
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // readPhase / errorPhase let UiStepRunnable's step 9 move the circle by moduleIds.
        AppState.infoVisible = AppState.readPhase = true;
        AppState.moduleIds = MainActivity.resources.getStringArray(R.array.module);

        if (cachedItems != null) {
            listView.setAdapter(adapter);
            listView.onRestoreInstanceState(cachedItems);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppState.infoVisible = AppState.readPhase = false;

        if (listView != null) {
            cachedItems = listView.onSaveInstanceState();
        }
    }
}
