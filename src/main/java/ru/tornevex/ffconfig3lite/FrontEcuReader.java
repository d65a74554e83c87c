package ru.tornevex.ffconfig3lite;

import android.os.Handler;

/** Replies from the SASM (reply id 79F, row 3 of the info and error lists). */
public class FrontEcuReader extends ModuleReplyDecoder {

    public FrontEcuReader(String frame, Handler handler) {
        super(frame, handler, R.string.sasm, 3);
    }
}
