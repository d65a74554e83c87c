/*
 * Binds the two columns of each row in IpcFragment's list. The name column just shows its value.
 * The editable column shows its value and, on Enter, writes the edited text back into
 * IpcFragment.toolItems and refreshes IpcFragment.toolAdapter.
 */
package ru.tornevex.ffconfig3lite;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;

// настройка элементов списка
class ItemViewBinder implements SimpleAdapter.ViewBinder {

    @Override
    public boolean setViewValue(final View view, Object data, final String value) {
        // findViewById on the bound view finds only that view or its children, so on each call at
        // most one of name and description matches the view being bound.
        final TextView name = view.findViewById(R.id.itemTextViewIpc);
        final EditText description = view.findViewById(R.id.itemEditTextIpc);
        switch (view.getId()) {
            case R.id.itemTextViewIpc:
                name.setText(value);
                return true;
            case R.id.itemEditTextIpc:
                description.setText(value);
                description.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Enter commits the edit. Rows 0–5 are also copied into the matching
                        // AppState.ipcBlock1–6 field; higher rows only update the list.
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            // Assumes the row is still attached to toolList. Its position indexes
                            // both toolNames and toolItems, so these must keep the same length and
                            // order as the list.
                            int pos = IpcFragment.toolList.getPositionForView(view);
                            String nameStr = IpcFragment.toolNames[pos];
                            String descriptionStr = String.valueOf(description.getText());
                            if(pos==0) AppState.ipcBlock1=descriptionStr;
                            if(pos==1) AppState.ipcBlock2=descriptionStr;
                            if(pos==2) AppState.ipcBlock3=descriptionStr;
                            if(pos==3) AppState.ipcBlock4=descriptionStr;
                            if(pos==4) AppState.ipcBlock5=descriptionStr;
                            if(pos==5) AppState.ipcBlock6=descriptionStr;
                            HashMap item = new HashMap<>();
                            item.put("name", nameStr);
                            // Replacing the map and notifying the adapter rebinds the row, which
                            // calls this method again and installs a fresh key listener.
                            item.put("description", descriptionStr + "");
                            IpcFragment.toolItems.set(pos, item);
                            IpcFragment.toolAdapter.notifyDataSetChanged();
                            return true;
                        }
                        return false;
                    }
                });
                return true;
            default:
                break;
        }
        // Returning false for any other id lets SimpleAdapter apply its default binding.
        return false;
    }
}
