package ru.tornevex.ffconfig3lite;

import android.os.Handler;

/**
 * Replies from the BCM (reply id 72E, row 6 of the info and error lists), and the answers to the
 * BCM jobs: Define_Bcm (which BCM, and whether it lets us in), ReadBcmData (the 104-digit block
 * of BcmFragment) and ReadBcmConfig (the 1024-digit configuration of ConfigFragment).
 */
public class BcmResponseThread extends ModuleReplyDecoder {

    public BcmResponseThread(String frame, Handler handler) {
        super(frame, handler, R.string.bcm, 6);
    }

    @Override
    public void run() {
        String job = AppState.commandSetName;
        if (job.equals("Define_Bcm")) {
            // F111 names the BCM. Any answer to the seed request means a BCM we can talk to;
            // only a positive one lets the reading threads go on.
            if (answer.startsWith("62 F1 11")) AppState.lastModuleName = AppState.hexToText(data()).trim();
            if (answer.startsWith("67") | answer.startsWith("7F 27")) AppState.bcmIdentified = true;
            if (answer.startsWith("67")) AppState.bcmAccessGranted = true;
        } else if (job.equals("ReadBcmData")) {
            if (answer.startsWith("62 ")) {
                AppState.bcmData += data();
                if (AppState.bcmData.length() == 104) {
                    // kept for BcmFragment.onResume, stored as its backup and shown at once while
                    // it is open; the useful screen's read of the block stores none
                    AppState.bcmConfigText = AppState.bcmData;
                    if (AppState.bcmSelected) AppState.storeSyncData(AppState.bcmData);
                    if (AppState.bcmSelected) handler.post(new TextUpdateRunnable(0));
                }
            }
        } else if (job.equals("ReadBcmRemoteControl") | job.equals("ReadDataRearWipe")) {
            // the useful screen's BcmReadThread and ProcedureThread read it
            if (answer.startsWith("62 ")) AppState.bcmReply = data();
        } else if (job.equals("ReadBcmConfig")) {
            if (answer.startsWith("62 ")) {
                AppState.configBackup += data();
                if (AppState.configBackup.length() == 1024) {
                    AppState.storeSyncData(AppState.configBackup);
                    // as a loaded backup: characters 516.. are the bytes at addresses 1..254
                    for (int i = 516; i < 1024; i += 2) {
                        handler.post(new ModuleRowUpdater(0, String.valueOf((i - 516) / 2 + 1), AppState.configBackup.substring(i, i + 2)));
                    }
                }
            }
        } else {
            super.run();
        }
    }
}
