/*
 * Decodes one diagnostic response line, written as a three-character id followed by
 * space-separated two-digit hex fields, and reports the result to the UI. run cuts fixed-width
 * slices from the line, so the line must hold at least 27 characters or substring throws. It
 * compares those slices with the known header strings held in the fields. Each header is tested on
 * its own, and a match updates AppState and posts a ListItemUpdater or InfoMessage to the given
 * handler. Multi-frame DTC and identifier replies are completed with AppState.consecutiveFrame,
 * which must already hold the remaining fields when run starts.
 */
package ru.tornevex.ffconfig3lite;

import android.os.Handler;

public class ResponseDecoder extends Thread {

    /**
     * Each field takes three characters ("XX "), so field k starts at offset 4 + 3(k-1) after the
     * id; the slice offsets in run follow from this.
     */
    String dtcMultiFrameHeader = "748 10 59 02 FF";
    String dtcSingleFrameHeader = "748 07 59 02";
    String noDtcResponse = "748 03 59 02 FF 00 00 00 00";
    String pendingResponse = "748 03 7F 19 78 00 00 00 00";
    String clearedResponse = "748 01 54 00 00 00 00 00 00";

    String hwHeader = "748 10 1B 62 F1 11";
    String swHeader = "748 10 1B 62 F1 88";
    String pnHeader = "748 10 1B 62 F1 13";
    String vinHeader = "748 10 1B 62 F1 90";
    String mileageHeader = "748 06 62 DD 01";

    String responseData = "";
    String firstFrameData = "";
    String unusedData = "";

    String decodedText = "";

    String frame;
    Handler uiHandler;

    String title;
    int status;
    int itemIndex;

    /**
     * The handler receives the UI updates; frame is only stored here and parsed later in run.
     */
    public ResponseDecoder(String frame, Handler uiHandler){
        this.uiHandler = uiHandler;
        this.frame = frame;
    }

    @Override
    public void run() {

        String headerShort = frame.substring(0, 15);
        String dtcHeader = frame.substring(0, 12);
        String idAndLength = frame.substring(0, 6);
        String fullFrame = frame.substring(0, 27);
        // The third field is skipped. For "748 10 0B 59 02 FF ..." this gives "748 10" + " 59 02
        // FF", which equals dtcMultiFrameHeader whatever the skipped field holds.
        String multiFrameHeader = frame.substring(0, 6) + frame.substring(9, 18);
        String didHeader = frame.substring(0, 18);
        String serviceBytes = frame.substring(9, 15);
        //реальный ответ на запрос
        responseData = frame.substring(16, 27);
        // After the five-field mileage header, the next three fields (offsets 16-24) hold the
        // value. firstFrameData takes the three fields that follow an 18-character identifier
        // header.
        String mileageData = frame.substring(16, 25);
        firstFrameData = frame.substring(19, 27);
        String shortHeader = idAndLength + serviceBytes;

        // Every branch reports to the same list entry, index 9, under the same title.
        title = MainActivity.resources.getString(R.string.ddm);
        itemIndex = 9;

        // Three fixed complete responses each count as a successful read with status 0; the
        // current resultText is shown and then cleared.
        if ((fullFrame.equals(noDtcResponse)) | (fullFrame.equals(pendingResponse)) | (fullFrame.equals(clearedResponse))) {

            AppState.errorReadOk = true;

            status = 0;
            uiHandler.post(new ListItemUpdater(0,itemIndex,title, AppState.resultText));

            //очищаем лог и переходим к следующему

            AppState.resultText = "";
        }

        //Обработчик кодов из одного кадра: 748 07 59 02

        if (dtcHeader.equals(dtcSingleFrameHeader))
        {
            // Only the four fields at offsets 16-26 are decoded, as a single code, and the result
            // replaces any earlier dtcMessages.
            AppState.errorReadOk=true;
            //Очищаем лог кодов
            AppState.dtcMessages="";

            //запускаем преобразование кода из ответа
            String decoded = AppState.decodeDtc(responseData);
            AppState.dtcMessages=decoded;

            // resultText needs at least two characters here. A trailing ", " separator becomes a full
            // stop.
            if (AppState.resultText.substring(AppState.resultText.length()-2,AppState.resultText.length()).equals(", ")){

                AppState.resultText = AppState.resultText.substring(0, AppState.resultText.length()-2) + ".";
            }

            status = 2;
            uiHandler.post(new ListItemUpdater(2, itemIndex,title, AppState.resultText));

            //очищаем лог и переходим к следующему
            AppState.resultText = "";

        }

        //Обработчик кодов из нескольких кадров: 748 10 59 02 FF

        if (multiFrameHeader.equals(dtcMultiFrameHeader)) {
            AppState.errorReadOk=true;
            // тут склейка двух стрингов
            String dtcData = (frame.substring(19, 27) + AppState.consecutiveFrame).replace(" ","");
            //заранее очищаем лог кодов
            AppState.dtcMessages = "";
            // dtcData is read in 8-character steps, and only the first 4 characters of each step
            // are decoded, skipping "0000". A step needs more than four characters left: for a
            // 20-character dtcData, i = 0 and i = 8 give codes, while i = 16 has exactly 4 left
            // and is dropped.
            for (int i = 0; i < dtcData.length(); i += (8)) {

                if (dtcData.length() > (i + 4)) {
                    String code = dtcData.substring(i, i + 4);

                    if (!code.equals("0000")) {

                        String decoded = AppState.decodeDtc(code);

                        AppState.dtcMessages+= decoded +"\n";
                    }
                }
            }
            if (AppState.debug) {
                System.out.println("mesSum=" + AppState.dtcMessages);
            }

            AppState.dtcMessagesForUi= AppState.dtcMessages; //отдаем для гуи

            if (AppState.resultText.substring(AppState.resultText.length()-2,AppState.resultText.length()).equals(", ")){

                AppState.resultText = AppState.resultText.substring(0, AppState.resultText.length()-2) + ".";
            }

            status = 2;
            uiHandler.post(new ListItemUpdater(2, itemIndex,title, AppState.resultText));

            //очищаем лог и переходим к следующему
            AppState.resultText = "";
        }

        //Версия

        //HW

        if (didHeader.equals(hwHeader)) {
            // HW starts infoText afresh, while SW, PN, VIN and mileage append to it. HW must
            // therefore be decoded first, or earlier text stays in front.
            decodedText = AppState.hexToText((firstFrameData + AppState.consecutiveFrame).replace(" ",""));
            AppState.infoText = "HW: " + decodedText + "\n";
            AppState.infoResponseReceived = true;
            status = 2;
            uiHandler.post(new InfoMessage(2, itemIndex,title, AppState.infoText));
        }

        //SW
        if (didHeader.equals(swHeader)) {
            // Each identifier branch decodes the same way: the three trailing fields of this line
            // plus consecutiveFrame, with spaces removed, are turned from hex into text.
            decodedText = AppState.hexToText((firstFrameData + AppState.consecutiveFrame).replace(" ",""));
            AppState.infoText = AppState.infoText + "SW: " + decodedText + "\n";
            AppState.infoResponseReceived = true;
            status = 2;
            uiHandler.post(new InfoMessage(2, itemIndex,title, AppState.infoText));
        }

        //PN
        if (didHeader.equals(pnHeader)) {
            decodedText = AppState.hexToText((firstFrameData + AppState.consecutiveFrame).replace(" ",""));
            AppState.infoText = AppState.infoText + "PN: " + decodedText + "\n";
            AppState.infoResponseReceived = true;
            status = 2;
            uiHandler.post(new InfoMessage(2, itemIndex,title, AppState.infoText));
        }

        //VIN

        if (didHeader.equals(vinHeader)) {
            decodedText = AppState.hexToText((firstFrameData + AppState.consecutiveFrame).replace(" ",""));
            AppState.infoText = AppState.infoText + "VIN: " + decodedText + "\n";
            AppState.infoResponseReceived = true;
            status = 2;
            uiHandler.post(new InfoMessage(2, itemIndex,title, AppState.infoText));
        }

        //Одометр

        if (headerShort.equals(mileageHeader)) {

            // The three value fields become one six-digit hex number shown in decimal, and this
            // line is appended to infoText without a trailing newline.
            String mileage = AppState.hexToDecimalText(mileageData.replace(" ",""));

            AppState.infoText = AppState.infoText + MainActivity.resources.getString(R.string.probeg) + ": " + mileage + " km";

            AppState.infoResponseReceived = true;
            status = 2;
            uiHandler.post(new InfoMessage(2, itemIndex,title, AppState.infoText));

        }

    }
}
