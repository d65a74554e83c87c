package ru.tornevex.ffconfig3lite;

import android.os.Handler;

/** Replies from the ACM (reply id 72F, row 10 of the info and error lists). */
public class EcuResponseParser72F extends ModuleReplyDecoder {

    public EcuResponseParser72F(String frame, Handler handler) {
        super(frame, handler, R.string.acm, 10);
    }
}
