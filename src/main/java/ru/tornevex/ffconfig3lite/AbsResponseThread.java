package ru.tornevex.ffconfig3lite;

import android.os.Handler;

/** Replies from the ABS (reply id 768, row 4 of the info and error lists). */
public class AbsResponseThread extends ModuleReplyDecoder {

    public AbsResponseThread(String frame, Handler handler) {
        super(frame, handler, R.string.abs, 4);
    }
}
