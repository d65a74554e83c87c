/*
 * Shows `AppState.errorDescription` in a text view under an Up arrow, and any options item
 * finishes the screen. The text is read once in `onCreate`, so later changes to
 * `AppState.errorDescription` do not appear until the screen is created again.
 */
package ru.tornevex.ffconfig3lite;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ErrorDescription extends AppCompatActivity {
    public static TextView descriptionView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.errordescription);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        descriptionView = (TextView) findViewById(R.id.textViewErrorDescription);
        descriptionView.setText(AppState.errorDescription);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        super.finish();
        return true;
    }
}
