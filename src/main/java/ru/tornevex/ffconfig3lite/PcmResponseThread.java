package ru.tornevex.ffconfig3lite;

import android.os.Handler;

/**
 * Replies from the PCM (reply id 7E8, row 1 of the info and error lists). During the fast-start
 * read (FastStartReadThread) the data of the answer is left in AppState.pcmConfigResponse.
 */
public class PcmResponseThread extends ModuleReplyDecoder {

    public PcmResponseThread(String frame, Handler handler) {
        super(frame, handler, R.string.pcm, 1);
    }

    @Override
    public void run() {
        if (AppState.commandSetName.equals("ReadPcmFastStart")) {
            if (answer.startsWith("62 ")) AppState.pcmConfigResponse = data();
        } else {
            super.run();
        }
    }
}
