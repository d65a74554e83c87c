package ru.tornevex.ffconfig3lite;

import android.os.Handler;

/**
 * Replies from the IPC (reply id 728, row 11 of the info and error lists), and the answers to the
 * IPC jobs: Define_Ipc (the cluster type), ReadIpcConfigOne (one setting) and ReadIpcConfig (the
 * six blocks and the odometer of the IPC screen).
 */
public class IpcResponseThread extends ModuleReplyDecoder {

    public IpcResponseThread(String frame, Handler handler) {
        super(frame, handler, R.string.ipc, 11);
    }

    @Override
    public void run() {
        String job = AppState.commandSetName;
        boolean positive = answer.startsWith("62 ");
        if (job.equals("Define_Ipc")) {
            // Every reader identifies the cluster first: only its own config read sets this again.
            AppState.ipcConfigResponse = "";
            // Define_Ipc asks for one DID per cluster type, in type order; a cluster has the DID
            // of its own type (and may have older ones), and the readers let the later type win.
            if (positive) {
                String did = answer.substring(3, 8);
                if (did.equals("DE 10")) AppState.ipcFirstTypeFound = true;
                if (did.equals("DE 1B")) AppState.ipcSecondTypeFound = true;
                if (did.equals("DE 21")) AppState.ipcThirdTypeFound = true;
                if (did.equals("DE 44")) AppState.ipcFourthTypeFound = true;
                AppState.ipcIdentified = true;
            }
        } else if (job.equals("ReadIpcConfigOne")) {
            if (positive) AppState.ipcConfigResponse = data();
        } else if (job.equals("ReadIpcConfig")) {
            String data = positive ? data() : "";
            if (answer.startsWith("62 DD 01")) {
                handler.post(new IpcRowUpdater(6, AppState.hexToDecimalText(data)));
            } else if (data.length() == 48) {
                AppState.storeSyncData(data);
                // six 4-byte blocks, shown and kept as a loaded backup is
                String[] blocks = new String[6];
                for (int i = 0; i < 6; i++) {
                    blocks[i] = data.substring(8 * i, 8 * i + 8);
                    handler.post(new IpcRowUpdater(i, blocks[i]));
                }
                AppState.ipcBlock1 = blocks[0];
                AppState.ipcBlock2 = blocks[1];
                AppState.ipcBlock3 = blocks[2];
                AppState.ipcBlock4 = blocks[3];
                AppState.ipcBlock5 = blocks[4];
                AppState.ipcBlock6 = blocks[5];
            }
        } else {
            super.run();
        }
    }
}
