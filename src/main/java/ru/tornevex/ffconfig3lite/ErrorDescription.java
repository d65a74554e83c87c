package ru.tornevex.ffconfig3lite;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.e;

/**
 * Shows the error text only as it stands at creation. Later changes appear only when the screen is
 * recreated.
 */
public class ErrorDescription extends e {
    public static TextView descriptionView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.errordescription);
        A().s(true);
        A().t(true);
        descriptionView = (TextView) findViewById(R.id.textViewErrorDescription);
        descriptionView.setText(AppState.errorDescription);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Any menu item closes the screen.
        super.finish();
        return true;
    }
}
