package ru.tornevex.ffconfig3lite;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Error screen: one row per module, which ListItemUpdater rewrites while ErrorReadThread reads.
 * Tapping a row shows its text in ErrorDescription.
 */
public class ErrorFragment extends Fragment {

    public static ArrayList<HashMap<String, Object>> errorItems;
    public static SimpleAdapter errorAdapter;
    public static ListView listView;
    /**
     * Saved in onPause. While it is non-null, onCreateView keeps the existing rows and onResume
     * attaches the existing adapter.
     */
    public static Parcelable cachedItems;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_error, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_config, container, false);

        MainActivity.toolbar.setTitle(R.string.app_name);
        MainActivity.toolbar.setSubtitle(R.string.title_errors);
        setHasOptionsMenu(true);

        listView = root.findViewById(R.id.listViewMenuCC);

        if (cachedItems == null) {
            errorItems = InfoFragment.moduleRows();
            errorAdapter = InfoFragment.moduleAdapter(root.getContext(), errorItems);
            listView.setAdapter(errorAdapter);
        }

        // ErrorDescription shows AppState.errorDescription as it stands when it is created: each
        // code of the row ("B1318, U0100.") with its description from the database, or the row's
        // text when it holds no code.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            String text = ((TextView) view.findViewById(R.id.textModuleDescription)).getText().toString();
            StringBuilder description = new StringBuilder();
            for (String code : text.split("[ ,.]+")) {
                if (code.matches("[PCBU][0-3][0-9A-F]{3}")) {
                    description.append(code).append("-").append(MainActivity.databaseHelper.getDescriptionByCode(code).trim()).append("\n");
                }
            }
            AppState.errorDescription = description.length() > 0 ? description.toString() : text;
            startActivity(new Intent(getActivity(), ErrorDescription.class));
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // readPhase / errorPhase let UiStepRunnable's step 9 move the circle by moduleIds.
        AppState.errorVisible = AppState.errorPhase = true;
        AppState.moduleIds = MainActivity.resources.getStringArray(R.array.module);

        if (cachedItems != null) {
            listView.setAdapter(errorAdapter);
            listView.onRestoreInstanceState(cachedItems);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppState.errorVisible = AppState.errorPhase = false;

        if (listView != null) {
            cachedItems = listView.onSaveInstanceState();
        }
    }
}
