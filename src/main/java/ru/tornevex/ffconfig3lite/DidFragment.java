package ru.tornevex.ffconfig3lite;

import android.widget.EditText;

/** Holds the DID value field that UiTextUpdater writes to. */
public class DidFragment {
    public static EditText valueInput;
}
