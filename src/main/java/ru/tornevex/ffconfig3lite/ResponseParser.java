/*
 * Interprets one reply line from the adapter on its own thread and updates AppState and
 * CommandSender to match. run tests the reply in a fixed order: OK, the STN header and version, a
 * fixed fake reply, STOPPED, "?", v3 first and consecutive frames, NO DATA or CAN ERROR, single
 * frames, then long multi-frame replies. Most cases blank lastResponse and pendingBuffer when they
 * match, which makes the later cases that test those fields fail. Frames that pass a size check go
 * to dispatchFrame, which starts a decoder thread picked by the 3-character CAN ID. readerBusy is
 * cleared at the end whatever the reply.
 */
package ru.tornevex.ffconfig3lite;

import android.os.Handler;
import android.os.SystemClock;

public class ResponseParser extends Thread {

    private String reply; // ответ от адаптера
    /**
     * lastResponse with its spaces removed; its length gates the header case and the multi-frame
     * case.
     */
    private String pendingBuffer;
    private int errorCode;
    private String lastFrame;
    String responseHeader;
    String splitRegex;
    Handler handler;

    // CAN-ID / PID
    String canId7E9 = "7E9";
    String canId7E8 = "7E8"; // PCM
    String canId7D8 = "7D8";
    String canId79F = "79F";
    String canId768 = "768";
    String canId73F = "73F";
    String canId72E = "72E";

    String canId7AD = "7AD";
    String canId749 = "749";
    String canId748 = "748";
    String canId72F = "72F";
    String canId728 = "728";

    String adapterHeader = "STN";

    String firstFramePci = "10"; // первый кадр ответа
    /**
     * A match ends the session: state 5 is posted, connections are closed, and state 1 follows 500
     * ms later.
     */
    String fakeResponse = "117010079935"; // ELS27 некорректной работы
    String consecutiveFramePci = "21"; // следующий кадр с данными

    public ResponseParser(String reply, Handler handler) {
        this.reply = reply;
        this.handler = handler;
    }

    /**
     * Accepts only a frame that is 19 characters without spaces and longer than 26 with them. A
     * 3-character ID plus eight 2-character bytes makes 19, and the eight separating spaces make
     * 27. Anything else, including null, returns with no state change.
     */
    private void dispatchFrame(String frame) {
        if(frame == null || !((frame.replaceAll(" ", "").length() == 19) & (frame.length() > 26))) {
            return;
        }

        String responseId = frame.substring(0, 3);
        // An ID outside the list clears both buffers, sets busy true and busyWaiting false, and
        // returns without starting a decoder.
        if(!(responseId.equals(canId7E9) | responseId.equals(canId7E8) | responseId.equals(canId7D8) | responseId.equals(canId79F) | responseId.equals(canId768) | responseId.equals(canId73F) | responseId.equals(canId72E) | responseId.equals(canId7AD) | responseId.equals(canId749) | responseId.equals(canId748) | responseId.equals(canId72F) | responseId.equals(canId728))) {
            AppState.lastResponse = "";
            pendingBuffer = "";
            AppState.busy = true;
            AppState.busyWaiting = false;
            if(AppState.debug) System.out.println("Повторный запрос после проверки заголовка");
            return;
        }

        // With frameParserEnabled the frame goes to FrameParser alone: blanking responseId makes
        // every ID test below fail.
        if(AppState.frameParserEnabled) {
            new FrameParser(frame).start();
            responseId = "";
        }

        // The IDs are distinct, so at most one decoder starts per frame, each on its own thread
        // with the frame and handler.
        if(responseId.equals(canId7E9)) {
            new TcmResponseThread(frame, handler).start();
        }

        if(responseId.equals(canId7E8)) { // ответ от PCM
            new PcmResponseThread(frame, handler).start();
        }

        if(responseId.equals(canId7D8)) {
            new CanResponseThread(frame, handler).start();
        }

        if(responseId.equals(canId79F)) {
            new FrontEcuReader(frame, handler).start();
        }

        if(responseId.equals(canId768)) {
            new AbsResponseThread(frame, handler).start();
        }

        if(responseId.equals(canId73F)) {
            new EcuResponseParser73F(frame, handler).start();
        }

        if(responseId.equals(canId72E)) {
            new BcmResponseThread(frame, handler).start();
        }

        if(responseId.equals(canId7AD)) {
            new FrameDecodeThread(frame, handler).start();
        }

        if(responseId.equals(canId749)) {
            new PdmResponseThread(frame, handler).start();
        }

        if(responseId.equals(canId748)) {
            new ResponseDecoder(frame, handler).start();
        }

        if(responseId.equals(canId72F)) {
            new EcuResponseParser72F(frame, handler).start();
        }

        if(responseId.equals(canId728)) {
            new IpcResponseThread(frame, handler).start();
        }

        // Every dispatched frame ends with both buffers cleared and busy false.
        AppState.lastResponse = "";
        pendingBuffer = "";
        AppState.busy = false;
    }

    public void run() {
        // An empty reply skips every case and only clears readerBusy.
        if(reply.length() != 0) { // ответ от OBD
            if(AppState.debug) System.out.println("<=" + reply);
            AppState.noDataFlag = false;
            AppState.lastResponse = reply;
            pendingBuffer = AppState.lastResponse.replaceAll(" ", "");

            if(reply.equals("OK")) {
                AppState.okReceived = true;
            }

            // Needs at least 3 non-space characters. lastResponse still has its spaces here, so
            // substring(0,3) is the raw start of the reply.
            if(pendingBuffer.length() >= 3) {
                try {
                    responseHeader = AppState.lastResponse.substring(0,3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Characters 8 and 9 of an STN reply hold the version tag. A reply shorter than 10
                // throws inside the try and leaves the version flags as they were, but stnAdapter
                // is still set.
                if(responseHeader.equals(adapterHeader)) {
                    try {
                        if(reply.substring(8,10).equals("v3")) {
                            AppState.elmV3 = true;
                            AppState.elmV4 = false;
                            AppState.elmV5 = false;
                        }
                        if(reply.substring(8,10).equals("v4")) {
                            AppState.elmV3 = false;
                            AppState.elmV4 = true;
                            AppState.elmV5 = false;
                        }
                        if(reply.substring(8,10).equals("v5")) {
                            AppState.elmV3 = false;
                            AppState.elmV4 = false;
                            AppState.elmV5 = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    AppState.lastResponse = ""; // очистка буфера
                    pendingBuffer = "";
                    AppState.stnAdapter = true; // есть адаптер STN
                }
            }

            if(AppState.lastResponse.length() == 12 & AppState.lastResponse.equals(fakeResponse)) { // ELS27 не работает корректно
                AppState.usbSessionOpen = false;
                errorCode = 5;
                AppState.statusText = MainActivity.resources.getString(R.string.Fake_els27);
                handler.post(new UiStepRunnable(errorCode));
                AppState.lastResponse = "";
                pendingBuffer = "";
                AppState.closeConnections();
                SystemClock.sleep(500);
                // State 1 goes to MainActivity.uiHandler, not to this parser's handler.
                MainActivity.uiHandler.post(new UiStepRunnable(1));
            }

            if(AppState.lastResponse.equals("STOPPED")) {
                AppState.lastResponse = "";
                pendingBuffer = "";
                AppState.busy = true;
                AppState.adapterStopped = true;
            }

            if(AppState.lastResponse.equals("?")) {
                AppState.lastResponse = "";
                pendingBuffer = "";
                AppState.adapterStopped = false;
                AppState.busy = false;
            }

            // For v3 only: a 27-character frame with "10" at characters 4–5 is saved in
            // lastFrameData. If any command was sent, the previous slot is rewritten with the
            // literal and commandIndex is decremented to point back at it.
            if(AppState.lastResponse.length() == 27 & AppState.elmV3) {
                if(AppState.lastResponse.substring(4,6).equals(firstFramePci)) { // первый кадр сохраняем
                    AppState.lastFrameData = AppState.lastResponse;
                    if(CommandSender.commandIndex != 0) {
                        CommandSender.commands[CommandSender.commandIndex - 1] = "3000000000000000\r";
                        CommandSender.commandIndex -= 1;
                    }
                    AppState.lastResponse = "";
                    pendingBuffer = "";
                    AppState.adapterStopped = false;
                    AppState.busy = false;
                }
            }

            // A following "21" frame dispatches the saved first frame, not itself. Its characters
            // 6–26 are stored in consecutiveFrame for the decoder.
            if(AppState.lastResponse.length() == 27 & AppState.elmV3) {
                if(AppState.lastResponse.substring(4,6).equals(consecutiveFramePci)) { // кадр с данными
                    AppState.consecutiveFrame = AppState.lastResponse.substring(6, 27);
                    lastFrame = AppState.lastFrameData;
                    dispatchFrame(lastFrame);

                    AppState.lastResponse = "";
                    pendingBuffer = "";
                    AppState.adapterStopped = false;
                    AppState.busy = false;
                }
            }

            // If the last command sent matches either listed command, commandIndex steps back by 2
            // while failCount is under 10, so index 5 becomes 3. securityPending is cleared even
            // when failCount has reached 10.
            if(AppState.lastResponse.equals("NO DATA") | AppState.lastResponse.equals("CAN ERROR")) {
                if(CommandSender.commandIndex != 0 && CommandSender.commands[CommandSender.commandIndex - 1].equals("02 27 01 00 00 00 00 00\r")
                        | CommandSender.commands[CommandSender.commandIndex - 1].equals("02 27 03 00 00 00 00 00\r")) {

                    if(AppState.failCount < 10) {
                        CommandSender.commandIndex -= 2;
                    }
                    AppState.securityPending = false;
                }

                // With reconnectAllowed and a nonzero index, the series restarts at the last
                // command; with 20 commands the index jumps to 19.
                if (CommandSender.commandIndex != 0 & AppState.reconnectAllowed) {
                    AppState.restart = true; // рестарт серии
                    CommandSender.commandIndex = CommandSender.commands.length - 1; // переход на завершающую команду
                }

                AppState.noDataFlag = true; // нет ответа от ЕБУ
                AppState.lastResponse = "";
                pendingBuffer = "";
                AppState.busy = false;
            }

            // This tests reply rather than lastResponse, because lastResponse was already
            // blanked above.
            if(reply.equals("CAN ERROR") & AppState.canErrorPending) { // сообщение 'CAN ERROR'
                CommandSender.commandIndex = CommandSender.commands.length - 1; // переход на завершающую команду
                AppState.statusText = "CAN ERROR";
                errorCode = 5;
                handler.post(new UiStepRunnable(errorCode));
                AppState.lastResponse = "";
                pendingBuffer = "";
                AppState.busy = false;
                AppState.securityPending = false;
                AppState.canErrorPending = false;
            }

            // A reply still 27 characters long here was not consumed above, for example any frame
            // when elmV3 is false, and is dispatched directly.
            if(AppState.lastResponse.length() == 27) {
                dispatchFrame(AppState.lastResponse);
            }

            // Multi-frame reply. Line breaks and colons are removed, then the text is split before
            // each occurrence of ecuAddress (7E8 also splits before 7E9). The lookahead keeps the
            // ID at the start of each piece.
            if(pendingBuffer.length() > 20 & AppState.okReceived) { // ответ на мультикадр
                AppState.consecutiveFrame = "";
                AppState.lastResponse = AppState.lastResponse.replaceAll("\n", "");
                AppState.lastResponse = AppState.lastResponse.replaceAll("\r", "");
                AppState.lastResponse = AppState.lastResponse.replaceAll(":", "");
                // splitPending stays true until parsing ends, and ClearBusyThread below spins on
                // it.
                AppState.splitPending = true; // идёт разборка кадров

                if(AppState.ecuAddress.equals("7E8")) {
                    splitRegex = "(?=7E8)|(?=7E9)"; // для разбивки строки с ответом
                } else {
                    splitRegex = "(?=" + AppState.ecuAddress + ")"; // для разбивки строки с ответом
                }
                // Counts the pieces. Only a wrong-sized piece at index 1 starts ClearBusyThread,
                // so at most one is started per reply.
                int frameNumber = 0;
                // With ecuAddress 7E8, "7E8 10 …7E9 21 …" splits into two pieces, each still
                // starting with its ID, because the lookahead does not consume it.
                String[] splittedString = AppState.lastResponse.split(splitRegex);
                for(String frame : splittedString) { // разбивка на кадры по 19 символов
                    if(AppState.debug) System.out.println("Мульти=" + frame);
                    if(frame.replaceAll(" ", "").length() == 19) { // кадр из 19 символов без пробелов
                        // A "10" or "03" at characters 4–5 is kept as the header frame. Other
                        // pieces append characters 6–26 to consecutiveFrame.
                        if(frame.substring(4, 6).equals("10") | frame.substring(4, 6).equals("03")) { // первый кадр
                            lastFrame = frame;
                        } else { // остальные кадры ответа
                            // Characters 6–26 are the seven byte pairs after the PCI, each with
                            // its leading space, appended in arrival order.
                            AppState.consecutiveFrame += frame.substring(6, 27);
                        }
                    } else {
                        // кадр не соответствует размеру: по окончании разбора выставляем busy
                        if(frameNumber == 1) {
                            // Spins until splitPending goes false at the end of this parse, then
                            // sets busy with busyWaiting false.
                            class ClearBusyThread extends Thread {
                                @Override
                                public void run() {
                                    while(AppState.splitPending) {}
                                    AppState.busyWaiting = false;
                                    AppState.busy = true;
                                }
                            }

                            new ClearBusyThread().start();
                        }
                    }

                    frameNumber++;
                }

                // For v3 adapters on addresses other than 7E8 and 7E9, the first frame saved
                // earlier in lastFrameData replaces the one found in this reply.
                if(AppState.elmV3 & !AppState.ecuAddress.equals("7E9") & !AppState.ecuAddress.equals("7E8")) {
                    lastFrame = AppState.lastFrameData; // используем сохранённый первый кадр
                }

                // While the InitAbsFor set runs, nothing is dispatched, but the reply is still
                // split and the buffers are cleared.
                if(!AppState.commandSetName.equals("InitAbsFor")) {
                    dispatchFrame(lastFrame);
                }

                AppState.splitPending = false;

                AppState.lastResponse = "";
                pendingBuffer = "";
            }
        }

        // Cleared on every path, including an empty reply, so IpcReadThread's wait loops can end
        // before their 300-round limit.
        AppState.readerBusy = false;
    }
}
