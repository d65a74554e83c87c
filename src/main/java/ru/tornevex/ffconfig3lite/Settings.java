/*
 * Settings screen listing the strings of `R.array.Nastroika_wifi`. Tapping row 0 opens an IP and
 * port dialog, row 1 opens `BaudRate` and row 2 opens `BaudRateElm`; other rows do nothing.
 * `onCreate` creates `prefsEditor` from `MainActivity.sharedPreferences`. The dialog is filled
 * from `MainActivity.defaultIp` and `defaultPort`, and Save writes both back to those static
 * fields and to the preferences under `PREF_IP` and `PREF_PORT`.
 */
package ru.tornevex.ffconfig3lite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class Settings extends AppCompatActivity {
    public static ListView settingsList;
    public static String[] menuItems;
    public static EditText ipEdit;
    public static EditText portEdit;
    /**
     * Created in `onCreate`; the Save handler needs it, and the dialog can only be opened from the
     * list that `onCreate` sets up.
     */
    public static SharedPreferences.Editor prefsEditor;

    public void openBaudRateElm (){
        // The intent is built with `MainActivity.appContext`, while `startActivity` is still
        // called on this activity.
        Intent intent = new Intent(MainActivity.appContext, BaudRateElm.class);
        startActivity(intent);
    }

    public void openBaudRate (){
        Intent intent = new Intent(MainActivity.appContext, BaudRate.class);
        startActivity(intent);
    }

    public void showConnectionDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.setting_dialog, null);
        dialogBuilder.setView(dialogView);

        ipEdit = (EditText) dialogView.findViewById(R.id.editTextSettingIp);
        portEdit = (EditText) dialogView.findViewById(R.id.editTextSettingPort);

        ipEdit.setText(MainActivity.defaultIp);
        // The int port is shown as text, e.g. 35000 becomes "35000", and is parsed back on Save.
        portEdit.setText(String.valueOf(MainActivity.defaultPort));

        dialogBuilder.setNegativeButton(android.R.string.no, null);

        dialogBuilder.setPositiveButton(R.string.Sohranit, (dialog, which) -> {
            // Установка в значение по умолчанию
            MainActivity.defaultIp = ipEdit.getText().toString();
            // `apply` updates the in-memory preferences at once and writes to storage in the
            // background; IP and port each get their own `apply`.
            prefsEditor.putString(MainActivity.PREF_IP, MainActivity.defaultIp);
            prefsEditor.apply();

            // Empty or non-numeric port text is not saved: the IP has already been changed and
            // saved, while the port keeps its old value.
            try {
                MainActivity.defaultPort = Integer.parseInt(String.valueOf(portEdit.getText()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // After a parse failure this stores the unchanged `defaultPort` again, so the static
            // field and the saved preference still agree; "8080" saves 8080, while "" keeps the
            // old number.
            prefsEditor.putInt(MainActivity.PREF_PORT, MainActivity.defaultPort);
            prefsEditor.apply();

        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle(getString(R.string.action_settings));

        prefsEditor = MainActivity.sharedPreferences.edit();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        settingsList = (ListView) findViewById(R.id.listViewSetting);
        menuItems = getResources().getStringArray(R.array.Nastroika_wifi);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.setting_item, menuItems);
        settingsList.setAdapter(adapter);

        settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id){
                        // Separate ifs rather than else-if; positions are distinct, so at most one
                        // matches.
                        if (position == 0){
                            showConnectionDialog();
                        }

                        if (position == 1){
                            openBaudRate();
                        }
                        if (position == 2){
                            openBaudRateElm();
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Any menu item, including Up, finishes the screen.
        super.finish();
        return true;
    }
}
