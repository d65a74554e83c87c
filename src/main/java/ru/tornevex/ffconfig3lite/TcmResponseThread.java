package ru.tornevex.ffconfig3lite;

import android.os.Handler;

/** Replies from the TCM (reply id 7E9, row 0 of the info and error lists). */
public class TcmResponseThread extends ModuleReplyDecoder {

    public TcmResponseThread(String frame, Handler handler) {
        super(frame, handler, R.string.tcm, 0);
    }
}
