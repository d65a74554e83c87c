package ru.tornevex.ffconfig3lite;

import android.os.Handler;

/**
 * Decodes one reply frame of a module, as ResponseParser hands it over (at least 27 characters,
 * "7E9 10 1B 62 F1 11 48 57 2D" or "7E9 07 59 02 FF 07 00 00 2F"): its DTC list (19 02) goes to
 * the module's row of the error list, its info DIDs (F111, F188, F113, F190, DD01) to its row of
 * the info list. The per-module classes ResponseParser starts give only the label and the row.
 */
class ModuleReplyDecoder extends Thread {

    String frame;
    Handler handler;
    int labelId;
    int row;
    /** The reply after its length byte(s): "62 F1 11 48 57 2D", "59 02 FF 07 00 00 2F". */
    String answer;

    ModuleReplyDecoder(String frame, Handler handler, int labelId, int row) {
        this.frame = frame;
        this.handler = handler;
        this.labelId = labelId;
        this.row = row;
        answer = frame.substring(frame.charAt(4) == '1' ? 10 : 7);
    }

    /**
     * The data bytes after the answer's first three ("62 hi lo", "59 02 mask") as hex digits
     * without spaces: from this frame, and for a first frame also the consecutive frames
     * ResponseParser collected, cut to the length the frame gives.
     */
    String data() {
        boolean single = frame.charAt(4) == '0';
        int length = Integer.parseInt(single ? frame.substring(5, 6) : frame.substring(5, 6) + frame.substring(7, 9), 16) - 3;
        String hex = single ? frame.substring(16, 27) : frame.substring(19, 27) + AppState.consecutiveFrame;
        hex = hex.replace(" ", "");
        return hex.substring(0, Math.min(hex.length(), Math.max(length, 0) * 2));
    }

    /**
     * Decodes on ResponseParser's thread, before it lets the next line go: the reading threads
     * look at what a reply set as soon as their command list is through.
     */
    @Override
    public synchronized void start() {
        run();
    }

    @Override
    public void run() {
        String label = MainActivity.resources.getString(labelId);

        // A DTC list holds 4 bytes per code (2 code bytes, failure type, status); an empty list,
        // a pending answer to 19 and the answer to a clear give the "no errors" row.
        if (answer.startsWith("59 02") | answer.startsWith("7F 19 78") | answer.startsWith("54")) {
            String records = answer.startsWith("59 02") ? data() : "";
            for (int i = 0; i + 8 <= records.length(); i += 8) {
                String code = records.substring(i, i + 4);
                if (!code.equals("0000")) {
                    // decodeDtc appends "code, " to resultText, the row's text
                    AppState.decodeDtc(code);
                }
            }
            if (AppState.resultText.endsWith(", ")) {
                AppState.resultText = AppState.resultText.substring(0, AppState.resultText.length() - 2) + ".";
            }
            AppState.errorReadOk = true;
            handler.post(new ListItemUpdater(AppState.resultText.length() == 0 ? 0 : 2, row, label, AppState.resultText));
            AppState.resultText = "";
        }

        String did = answer.startsWith("62 ") ? answer.substring(3, 8) : "";
        String line = null;
        if (did.equals("F1 11")) {
            // HW is asked for first and starts the module's text; the others are appended.
            AppState.infoText = "";
            line = "HW: ";
        }
        if (did.equals("F1 88")) line = "SW: ";
        if (did.equals("F1 13")) line = "PN: ";
        if (did.equals("F1 90")) line = "VIN: ";
        if (line != null) line += AppState.hexToText(data()) + "\n";
        if (did.equals("DD 01")) {
            line = MainActivity.resources.getString(R.string.probeg) + ": " + AppState.hexToDecimalText(data()) + " km";
        }
        if (line != null) {
            AppState.infoText += line;
            AppState.infoResponseReceived = true;
            handler.post(new InfoMessage(2, row, label, AppState.infoText));
        }
    }
}
