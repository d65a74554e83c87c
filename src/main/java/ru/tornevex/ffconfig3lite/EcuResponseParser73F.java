package ru.tornevex.ffconfig3lite;

import android.os.Handler;

/** Replies from the RCM (reply id 73F, row 5 of the info and error lists). */
public class EcuResponseParser73F extends ModuleReplyDecoder {

    public EcuResponseParser73F(String frame, Handler handler) {
        super(frame, handler, R.string.rcm, 5);
    }
}
