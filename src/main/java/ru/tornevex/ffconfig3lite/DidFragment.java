package ru.tornevex.ffconfig3lite;

import android.widget.EditText;

/**
 * Holds the DID value field that UiTextUpdater writes to. No screen in the project has that
 * field, so this class carries only the member its one caller uses.
 */
public class DidFragment {
    public static EditText valueInput;
}
