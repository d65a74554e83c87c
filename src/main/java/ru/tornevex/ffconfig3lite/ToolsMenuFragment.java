/*
 * Builds the Tools screen as a list of five module names and opens the matching tool fragment in
 * frame1 on a tap, pushing the change onto the back stack. The lifecycle hooks keep
 * AppState.toolsVisible true only while the screen is resumed.
 */
package ru.tornevex.ffconfig3lite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

/**
 * Tools screen: a list of the module tool screens. A tap opens the screen in frame1 on the back
 * stack, so back returns here.
 */
public class ToolsMenuFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. The layout is shared with the config menu, so the list id is
        // listViewMenuCC.
        View root = inflater.inflate(R.layout.fragment_config, container, false);

        // Set on every onCreateView, so the title and subtitle are set again when back pops a tool
        // screen and this view is rebuilt.
        MainActivity.toolbar.setTitle(R.string.app_name);
        MainActivity.toolbar.setSubtitle(R.string.instrumenty);

        // Row order is the order of the screens in the click listener below.
        String[] tools = {MainActivity.resources.getString(R.string.bcm), MainActivity.resources.getString(R.string.ipc),
                MainActivity.resources.getString(R.string.pcm), MainActivity.resources.getString(R.string.rcm),
                MainActivity.resources.getString(R.string.apim)};
        ListView listView = root.findViewById(R.id.listViewMenuCC);
        listView.setAdapter(new ArrayAdapter<String>(root.getContext(), R.layout.setting_item, tools));

        // The independent ifs map rows to screens; row 4, the apim row, opens SyncFragment. With
        // five rows only positions 0 to 4 arrive, so exactly one branch sets tool.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Fragment tool = null;
            if (position == 0) tool = new BcmFragment();
            if (position == 1) tool = new IpcFragment();
            if (position == 2) tool = new PcmFragment();
            if (position == 3) tool = new RcmFragment();
            if (position == 4) tool = new SyncFragment();
            // The transaction goes into MainActivity's static field, so each tap overwrites it.
            MainActivity.fragmentTransaction = MainActivity.fragmentManager.beginTransaction();
            MainActivity.fragmentTransaction.replace(R.id.frame1, tool);
            MainActivity.fragmentTransaction.addToBackStack(null);
            MainActivity.fragmentTransaction.commit();
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // toolsVisible is set here and cleared in onPause.
        AppState.toolsVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        AppState.toolsVisible = false;
    }
}
