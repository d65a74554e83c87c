/*
 * Decodes one received frame by cutting fixed-width substrings and comparing them with known
 * header strings, all beginning with "7AD". Each match updates shared AppState fields and posts a
 * ListItemUpdater or an InfoMessage to uiHandler. Replies spanning several frames join the last
 * bytes of this frame to AppState.consecutiveFrame, which must already hold the following frames
 * when run() starts. The identification replies build AppState.infoText across separate threads,
 * so the order in which frames arrive shapes the final text.
 */
package ru.tornevex.ffconfig3lite;

import android.os.Handler;

public class FrameDecodeThread extends Thread {

     String frame;

     /**
      * Each header is compared with a substring of exactly its own width, for example 15
      * characters for dtcMultiFrameHeader and 18 for hwHeader.
      */
     String dtcMultiFrameHeader = "7AD 10 59 02 FF";
     String dtcSingleFrameHeader = "7AD 07 59 02";
     String noDtcResponse = "7AD 03 59 02 CF 00 00 00 00";
     String pendingResponse = "7AD 03 7F 19 78 00 00 00 00";
     String clearedResponse = "7AD 01 54 00 00 00 00 00 00";
     String hwHeader = "7AD 10 1B 62 F1 11";
     String hwAltHeader = "7AD 10 1B 62 F1 91";
     String swHeader = "7AD 10 1B 62 F1 88";
     String pnHeader = "7AD 10 1B 62 F1 13";
     String vinHeader = "7AD 10 1B 62 F1 90";
     String mileageHeader = "7AD 06 62 DD 01";
     String label;
     int msgId;
     int status;
     /**
      * Overwritten in run(); their initial values are never read.
      */
     String dataPart = "";
     String dataTail = "";
     String auxData = "";
     String decodedValue = "";

    Handler uiHandler;

    public FrameDecodeThread(String frame,Handler uiHandler) {
        this.uiHandler = uiHandler;
        this.frame = frame;
    }

    @Override
    public void run() {

        // Every cut is made before any test, so frame must be at least 27 characters long. Bytes
        // sit at a fixed 3-character stride after the 3-character "7AD" prefix, with byte n
        // starting at index 4 + 3n.
        String headerShort6 = frame.substring(0, 15);
        String headerShort5 = frame.substring(0, 12);
        String headerPrefix6score = frame.substring(0, 6);
        String dtcStatusPattern = frame.substring(0, 27);
        // Skips characters 6–8 (the third byte) and compares the rest to dtcMultiFrameHeader. For example,
        // "7AD 10 xx 59 02 FF" matches for any xx.
        String dtcResponsePattern = frame.substring(0, 6) + frame.substring(9,18);
        String dtcIdentificationPattern = frame.substring(0, 18);
        String headerMiddle = frame.substring(9, 15);
        // Characters 16 to 26 hold the fifth to eighth bytes with their spaces, and characters 19
        // to 26 hold the last three bytes.
        dataPart = frame.substring(16, 27);
        String mileageRequestPattern = frame.substring(16, 25);
        dataTail = frame.substring(19, 27);

        String headerPrefix6scoreAuxData = headerPrefix6score + headerMiddle;
        // The same label and msgId are used for every post below, including the info messages.
        label = MainActivity.resources.getString(R.string.fcdim);
        msgId = 7;


        // Only these three exact 27-character replies give status 0; the current resultText is
        // posted and then emptied.
        if (dtcStatusPattern.equals(noDtcResponse) | dtcStatusPattern.equals(pendingResponse)|
                dtcStatusPattern.equals(clearedResponse)) {
            AppState.errorReadOk=true;
            status = 0;
            uiHandler.post(new ListItemUpdater(status,  msgId, label, AppState.resultText));
            AppState.resultText = "";
        }

        if (headerShort5.equals(dtcSingleFrameHeader)) {
            AppState.errorReadOk = true;
            AppState.dtcMessages = "";
            // dataPart goes to decodeDtc with its spaces still in place, unlike the 4-digit groups
            // in the multi-frame branch. dtcMessagesForUi is updated only in that branch, not
            // here.
            AppState.dtcMessages = AppState.decodeDtc(dataPart);

            // resultText must hold at least two characters here. A trailing ", " becomes a full
            // stop, so "A, B, " is shown as "A, B.".
            String lastChars = AppState.resultText.substring(AppState.resultText.length() - 2, AppState.resultText.length());
            if (lastChars.equals(", ")) {
                AppState.resultText = AppState.resultText.substring(0,AppState.resultText.length() - 2) + ".";
            }
            status = 2;
            uiHandler.post(new ListItemUpdater(status,  msgId, label, AppState.resultText));


            AppState.resultText = "";
        }

        if (dtcResponsePattern.equals(dtcMultiFrameHeader)) {
            AppState.errorReadOk=true;
            // The last three data bytes of this frame come first, then AppState.consecutiveFrame. Spaces
            // are removed so the loop below works on bare hex digits.
            String mesSum = frame.substring(19, 27);
            String mesSumTmp;
                    mesSumTmp=mesSum+AppState.consecutiveFrame;
                    mesSumTmp=mesSumTmp.replace(" ","");
                    mesSum=mesSumTmp;
            String mesTmp;
            AppState.dtcMessages = "";
            String codeModified="";
            //вываливаем считанные данные в mesSum, дальнейшая обработка только с ней
            for (int i = 0; i < mesSum.length(); i = i + 8) {
                if (mesSum.length() > i + 4) {
                    mesTmp = mesSum.substring(i, i + 4);

                    // All-zero groups are dropped, so padding adds no lines to dtcMessages.
                    if (!mesTmp.equals("0000")){

                        codeModified=AppState.decodeDtc(mesTmp);
                        AppState.dtcMessages = AppState.dtcMessages + codeModified + "\n";
                    }

                }
            }
            if (AppState.debug) System.out.println("mesSum="+AppState.dtcMessages);
            // dtcMessagesForUi receives a copy only after the whole list is built, so the UI never
            // sees a half-filled list.
            AppState.dtcMessagesForUi=AppState.dtcMessages;
            String lastChars = AppState.resultText.substring(AppState.resultText.length() - 2, AppState.resultText.length());
            if (lastChars.equals(", ")) {
                AppState.resultText = AppState.resultText.substring(0,AppState.resultText.length() - 2) + ".";
            }
            status = 2;
            uiHandler.post(new ListItemUpdater(status,  msgId, label, AppState.resultText));

            AppState.resultText = "";
        }

        if (dtcIdentificationPattern.equals(hwHeader) | dtcIdentificationPattern.equals(hwAltHeader)) {
            // The last three bytes of this frame and the consecutive frames are joined, stripped
            // of spaces and passed to hexToText.
            decodedValue=dataTail;
            decodedValue=decodedValue+AppState.consecutiveFrame;
            decodedValue=decodedValue.replace(" ","");
            decodedValue = AppState.hexToText(decodedValue);
             // Assigns rather than appends, so an HW or ECU-id reply starts a fresh infoText. SW,
             // PN, VIN and mileage lines that arrived earlier are dropped. Both hwHeader and
             // hwAltHeader are shown as "HW:".
             AppState.infoText = "HW: "+decodedValue+"\n";
            AppState.infoResponseReceived=true;
            status = 2;
            uiHandler.post(new InfoMessage(status,  msgId, label,AppState.infoText));

          }

        if (dtcIdentificationPattern.equals(swHeader) ) {
            decodedValue=dataTail;
            decodedValue=decodedValue+AppState.consecutiveFrame;
            decodedValue=decodedValue.replace(" ","");
            decodedValue = AppState.hexToText(decodedValue);
            // Appends to whatever infoText holds, so the SW line appears only after an HW line if
            // that frame was decoded first.
            AppState.infoText = AppState.infoText+"SW: "+decodedValue+"\n";
            AppState.infoResponseReceived=true;
            status = 2;
            uiHandler.post(new InfoMessage(status,  msgId, label,AppState.infoText));

        }

        if (dtcIdentificationPattern.equals(pnHeader) ) {
            decodedValue=dataTail;
            decodedValue=decodedValue+AppState.consecutiveFrame;
            decodedValue=decodedValue.replace(" ","");
            decodedValue = AppState.hexToText(decodedValue);
            AppState.infoText = AppState.infoText+"PN: "+decodedValue+"\n";
            AppState.infoResponseReceived=true;
            status = 2;
            uiHandler.post(new InfoMessage(status,  msgId, label,AppState.infoText));

        }

        if (dtcIdentificationPattern.equals(vinHeader) ) {
            decodedValue=dataTail;
            decodedValue=decodedValue+AppState.consecutiveFrame;
            decodedValue=decodedValue.replace(" ","");
            decodedValue = AppState.hexToText(decodedValue);
            AppState.infoText = AppState.infoText+"VIN: "+decodedValue+"\n";
            AppState.infoResponseReceived=true;
            status = 2;
            uiHandler.post(new InfoMessage(status,  msgId, label,AppState.infoText));

        }

        if (headerShort6.equals(mileageHeader)) {
            // The three bytes at characters 16 to 24 are passed without spaces; for example, "00
            // 12 34" becomes "001234". Unlike the other info lines, no newline follows "km".
            String mileage=AppState.hexToDecimalText(mileageRequestPattern.replace(" ",""));
            AppState.infoText = AppState.infoText+
                    MainActivity.resources.getString(R.string.probeg)+": "+mileage+" "+"km";
            AppState.infoResponseReceived=true;
            status = 2;
            uiHandler.post(new InfoMessage(status,  msgId, label,AppState.infoText));

        }

    }
}
