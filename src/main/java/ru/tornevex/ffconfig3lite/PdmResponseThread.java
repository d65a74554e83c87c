package ru.tornevex.ffconfig3lite;

import android.os.Handler;

/** Replies from the PDM (reply id 749, row 8 of the info and error lists). */
public class PdmResponseThread extends ModuleReplyDecoder {

    public PdmResponseThread(String frame, Handler handler) {
        super(frame, handler, R.string.pdm, 8);
    }
}
