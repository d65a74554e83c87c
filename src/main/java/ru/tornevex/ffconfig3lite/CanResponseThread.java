/*
 * Decodes one space-separated response line on its own thread. run cuts fixed-width prefixes out
 * of message and compares them with the header strings, and each matching branch updates shared
 * state in Variables and posts a Runnable to a Handler. Fault-code replies post
 * Variables.resultText through ListItemUpdater, and identification replies build up
 * Variables.infoText and post it through InfoMessage. Configuration replies are rebuilt from
 * dataPart plus Variables.consecutiveFrame, stored with Variables.storeSyncData, and split by the
 * static parse methods into numbered items posted to MainActivity.uiHandler. The multi-frame
 * branches read Variables.consecutiveFrame when run executes, so it must already hold the
 * continuation text by then.
 */
package ru.tornevex.ffconfig3lite;

import android.os.Handler;

/**
 * Matches one response line against known headers and posts the outcome to the UI through handler.
 * handler, pid, dataValue, title, sequence and status are static, so a new instance replaces
 * them for every instance; message is each instance's own reply.
 */
public class CanResponseThread extends Thread {
    /**
     * Scratch for the item number, as decimal text, of the item being posted; the parse methods
     * overwrite it before each post, and reassigning the field later does not change the String
     * reference already passed to a Runnable constructor.
     */
    public static String pid = "";
    /**
     * Scratch for the item's value: one or two characters of a bit string, or a run of hex digits
     * from the record, set just before each post as pid is.
     */
    public static String dataValue = "";
    /**
     * Read from MainActivity.resources on every run and passed to every ListItemUpdater and
     * InfoMessage that run posts.
     */
    public static String title;
    /**
     * Set to 2 at the start of run and passed to ListItemUpdater and InfoMessage; parseSync3DE01,
     * parseSync3DE03 and parseSync2DE01 reuse it as a running pid counter, so after those calls it
     * no longer holds 2.
     */
    public static int sequence;
    /**
     * Status passed to the posted Runnables: 0 for the three whole-frame fault replies and for
     * every parsed configuration item, 2 for decoded fault codes and identification text.
     */
    public static int status;


    /**
     * The offsets in run assume the layout of the header strings: a three-character ID, a space,
     * then two-digit hex bytes each followed by one space, so byte k (counting from 0) starts at
     * character 4 + 3k; byte 4, for example, starts at 16.
     */
    public String message;
    /**
     * Compared with headKey, which leaves out byte 1, so this header matches whatever that byte
     * holds.
     */
    String dtcFrameHeader = "7D8 10 59 02 FF";
    String dtcShortFrame = "7D8 07 59 02";
    /**
     * This string and the next two span all eight data bytes and are compared with head27; any of
     * them takes the same branch in run.
     */
    String dtcEmptyResponse = "7D8 03 59 02 CB 00 00 00 00";
    String pendingResponse = "7D8 03 7F 19 78 00 00 00 00";
    String clearDtcResponse = "7D8 01 54 00 00 00 00 00 00";

    /**
     * This header and the next three are compared with head18; the text each branch decodes comes
     * from dataPart and Variables.consecutiveFrame.
     */
    String hwFrame = "7D8 10 1B 62 F1 11";
    String swFrame = "7D8 10 1B 62 F1 88";
    String pnFrame = "7D8 10 1B 62 F1 13";
    String vinFrame = "7D8 10 1B 62 F1 90";
    /**
     * Compared with head15, the only four-byte prefix in use; the value itself comes from bytes 4
     * to 6.
     */
    String mileageFrame = "7D8 06 62 DD 01";
    /**
     * Compared with head18; the four DE headers differ in byte 1 as well as byte 5, so a reply can
     * match at most one of them.
     */
    String de00Header = "7D8 10 0D 62 DE 00";
    String de01Header = "7D8 10 0F 62 DE 01";
    String de02Header = "7D8 10 08 62 DE 02";
    String de03Header = "7D8 10 0A 62 DE 03";
    /**
     * Bytes 4 to 7 of message with their spaces, set by run and used by the short fault-code
     * branch; the multi-frame fault branch declares a local payload that hides this field.
     */
    String payload = "";
    /**
     * Bytes 5 to 7 of message with their spaces, for example "41 42 43"; every multi-frame branch
     * puts these in front of Variables.consecutiveFrame.
     */
    String dataPart = "";
    String unusedText = "";
    /**
     * Holds the decoded text of whichever identification branch ran last.
     */
    String result = "";
    /**
     * Receives only the ListItemUpdater and InfoMessage posts from run; the parse methods post to
     * MainActivity.uiHandler instead.
     */
    public static Handler handler;

    /**
     * Stores the line for run, which needs it to be at least 27 characters long.
     */
    public CanResponseThread(String message, Handler h) {
        handler = h;
        this.message = message;
    }


    @Override
    public void run() {
        // All slices are cut before any header is compared, so a line shorter than 27 characters
        // throws StringIndexOutOfBoundsException here and nothing is posted.
        String head15 = message.substring(0, 15);
        String head6 = message.substring(0, 6);
        String head12 = message.substring(0, 12);
        String head18 = message.substring(0, 18);
        String data3bytes = head6;
        data3bytes = data3bytes + message.substring(9, 15);
        // Joins the ID and byte 0 with bytes 2 to 4 and skips byte 1, so "7D8 10 14 59 02 FF ..."
        // gives "7D8 10 59 02 FF".
        String headKey = message.substring(0, 6) + message.substring(9, 18);
        String head27 = message.substring(0, 27);
        // Bytes 4 to 7 with spaces, 11 characters.
        String hp = message.substring(16, 27);
        payload = hp;
        // Bytes 4 to 6 with spaces, used only by the mileage branch.
        String trimPayloadResult = message.substring(16, 25);
        // Bytes 5 to 7: the data that follows the five bytes head18 compares.
        String dataBytes8To25 = message.substring(19, 27);
        dataPart = dataBytes8To25;
        // Title and sequence are set before any branch runs, so every ListItemUpdater or
        // InfoMessage posted from this run carries this title and sequence 2.
        title = MainActivity.resources.getString(R.string.apim);
        sequence = 2;
        // The non-short-circuit | evaluates all three comparisons; a match on any of them posts
        // Variables.resultText unchanged, with status 0.
        if ((head27.equals(dtcEmptyResponse)) | (head27.equals(pendingResponse)) | (head27.equals(clearDtcResponse))) {
            Variables.errorReadOk = true;
            status = 0;
            ListItemUpdater handlerResultTask = new ListItemUpdater(status, sequence, title, Variables.resultText);
            handler.post(handlerResultTask);
            // Cleared after posting so the next read starts from empty text; the Runnable already
            // holds the old String.
            Variables.resultText = "";
        }

        // Only the ID and the first two bytes are compared, so the rest of the line may hold
        // anything.
        if (head12.equals(dtcShortFrame)) {
            Variables.errorReadOk = true;
            Variables.dtcMessages = "";
            // decodeDtc receives bytes 4 to 7 with their separating spaces, while the multi-frame
            // branch passes four hex digits with no spaces.
            Variables.dtcMessages = Variables.decodeDtc(payload);
            // Needs Variables.resultText to hold at least two characters, or substring throws; a
            // trailing ", " becomes a full stop, so "A, B, " is posted as "A, B.".
            String showDescription = Variables.resultText.substring(Variables.resultText.length() - 2, Variables.resultText.length());
            if (showDescription.equals(", ")) {
                Variables.resultText = Variables.resultText.substring(0, Variables.resultText.length() - 2) + ".";
            }
            status = 2;
            ListItemUpdater handlerResultTask = new ListItemUpdater(status, sequence, title, Variables.resultText);
            handler.post(handlerResultTask);
            Variables.resultText = "";
        }

        if (headKey.equals(dtcFrameHeader)) {
            Variables.errorReadOk = true;
            // The local payload hides the field: six hex digits from bytes 5 to 7 followed by the
            // continuation text, with all spaces removed.
            String payload = dataPart + Variables.consecutiveFrame ;
            payload = payload.replace(" ","");
            Variables.dtcMessages = "";
            int step = 0;
            int sectionLength = 4;
            // Each code takes 4 hex digits followed by 4 digits that are skipped
            while (step < payload.length()) {
                // The strict > skips a code whose four digits end exactly at the end of payload:
                // for "12340000ABCD" (12 digits), step 0 decodes "1234", but at step 8 the test 12
                // > 12 is false, so "ABCD" is dropped.
                if (payload.length() > step + sectionLength) {
                    String codeResult = payload.substring(step, step + sectionLength);
                    // An all-zero group adds no line to dtcMessages.
                    if (!codeResult.equals("0000")) {
                        codeResult = Variables.decodeDtc(codeResult);
                        Variables.dtcMessages = Variables.dtcMessages + codeResult + "\n";
                    }
                }
                step = step + 2 * sectionLength;
            }
            // Only this multi-frame path updates dtcMessagesForUi.
            Variables.dtcMessagesForUi = Variables.dtcMessages;
            // Same trailing-separator handling as the short branch; only resultText is posted
            // here, not dtcMessages.
            String showDescription = Variables.resultText.substring(Variables.resultText.length() - 2, Variables.resultText.length());
            if (showDescription.equals(", ")) {
                Variables.resultText = Variables.resultText.substring(0, Variables.resultText.length() - 2) + ".";
            }
            status = 2;
            ListItemUpdater handlerResultTask = new ListItemUpdater(status, sequence, title, Variables.resultText);
            handler.post(handlerResultTask);
            Variables.resultText = "";
        }

        // Unlike the SW, PN and VIN branches, this one assigns infoText instead of appending, so
        // any identification text built before an HW reply is discarded.
        if (head18.equals(hwFrame)) {
            // With dataPart "41 42 43" and a continuation "44 45", the spaces are removed and
            // hexToText receives "4142434445".
            result = dataPart + Variables.consecutiveFrame;
            result = result.replace(" ","");
            result = Variables.hexToText(result);
            Variables.infoText = "HW: " + result + "\n";
            // infoResponseReceived is set by all five identification branches, mileage included.
            Variables.infoResponseReceived = true;
            status = 2;
            InfoMessage handlerInfoMessage = new InfoMessage(status, sequence, title, Variables.infoText);
            // Each identification branch posts the whole accumulated infoText, not just its own
            // line.
            handler.post(handlerInfoMessage);
        }

        if (head18.equals(swFrame)) {
            result = dataPart + Variables.consecutiveFrame;
            result = result.replace(" ","");
            result = Variables.hexToText(result);
            // Appends to whatever the HW branch and earlier replies left in infoText.
            Variables.infoText = Variables.infoText + "SW: " + result + "\n";
            Variables.infoResponseReceived = true;
            status = 2;
            InfoMessage handlerInfoMessage = new InfoMessage(status, sequence, title, Variables.infoText);
            handler.post(handlerInfoMessage);
        }

        if (head18.equals(pnFrame)) {
            result = dataPart + Variables.consecutiveFrame;
            result = result.replace(" ","");
            result = Variables.hexToText(result);
            Variables.infoText = Variables.infoText + "PN: " + result + "\n";
            Variables.infoResponseReceived = true;
            status = 2;
            InfoMessage handlerInfoMessage = new InfoMessage(status, sequence, title, Variables.infoText);
            handler.post(handlerInfoMessage);
        }

        if (head18.equals(vinFrame)) {
            result = dataPart + Variables.consecutiveFrame;
            result = result.replace(" ","");
            result = Variables.hexToText(result);
            Variables.infoText = Variables.infoText + "VIN: " + result + "\n";
            Variables.infoResponseReceived = true;
            status = 2;
            InfoMessage handlerInfoMessage = new InfoMessage(status, sequence, title, Variables.infoText);
            handler.post(handlerInfoMessage);
        }

        // Mileage is read from the single frame alone; consecutiveFrame is not used.
        if (head15.equals(mileageFrame)) {
            // Bytes 4 to 6 without spaces: "00 3A 98" becomes "003A98" before hexToDecimalText
            // converts it.
            String mileage = trimPayloadResult.replace(" ","");
            mileage = Variables.hexToDecimalText(mileage);
            String descMileage = MainActivity.resources.getString(R.string.probeg);
            // No newline follows the km value, unlike the other identification lines.
            Variables.infoText = Variables.infoText + descMileage + ": " + mileage + " km";
            Variables.infoResponseReceived = true;
            status = 2;
            InfoMessage handlerInfoMessage = new InfoMessage(status, sequence, title, Variables.infoText);
            handler.post(handlerInfoMessage);
        }

        if (head18.equals(de00Header)) {
            // All of consecutiveFrame is appended, so the 20-digit check below passes only when it
            // contributes exactly 14 hex digits after the 6 from dataPart.
            String syncAnsw = dataPart + Variables.consecutiveFrame;
            syncAnsw = syncAnsw.replace(" ","");
            // The sync3De00Selected and sync2De00Selected checks are independent; with both flags
            // set, the same answer is stored in both fields and parsed twice.
            if (Variables.sync3De00Selected) {
                Variables.configHex = syncAnsw;
                // A wrong length leaves the partial answer in configHex but stores and posts
                // nothing.
                if (Variables.configHex.length() == 20) {
                    Variables.storeSyncData(Variables.configHex);
                    parseSync3DE00();
                }
            }
            if (Variables.sync2De00Selected) {
                Variables.sync2DE00Hex = syncAnsw;
                if (Variables.sync2DE00Hex.length() == 20) {
                    Variables.storeSyncData(Variables.sync2DE00Hex);
                    parseSync2DE00();
                }
            }
        }

        if (head18.equals(de01Header)) {
            // Only the first 28 characters of consecutiveFrame are used, so it must be at least
            // that long or substring throws; they must yield 18 hex digits to reach the 24 checked
            // below.
            String syncAnsw = dataPart + Variables.consecutiveFrame.substring(0, 28);
            syncAnsw = syncAnsw.replace(" ","");
            if (Variables.sync3De01Selected) {
                Variables.de01Primary = syncAnsw;
                if (Variables.de01Primary.length() == 24) {
                    Variables.storeSyncData(Variables.de01Primary);
                    parseSync3DE01();
                }
            }
            if (Variables.sync2De01Selected) {
                Variables.sync2DE01 = syncAnsw;
                System.out.println(" Variables.sync2DE01=" + Variables.sync2DE01);
                if (Variables.sync2DE01.length() == 24) {
                    Variables.storeSyncData(Variables.sync2DE01);
                    parseSync2DE01();
                }
            }
        }

        if (head18.equals(de02Header)) {
            // Six characters of consecutiveFrame must yield 4 hex digits to reach the 10 checked
            // below; a consecutiveFrame shorter than six characters throws.
            String syncAnsw = dataPart + Variables.consecutiveFrame.substring(0, 6);
            syncAnsw = syncAnsw.replace(" ","");
            // No selection flag is checked here, unlike the DE00, DE01 and DE03 branches, so any
            // matching reply is stored in de02Data and parsed by parseSync3DE02.
            Variables.de02Data = syncAnsw;
            System.out.println(" Variables.sync3DE02=" + Variables.de02Data);
            if (Variables.de02Data.length() == 10) {
                Variables.storeSyncData(Variables.de02Data);
                parseSync3DE02();
            }
        }
        if (head18.equals(de03Header)) {
            // Twelve characters of consecutiveFrame must yield 8 hex digits to reach the 14
            // checked below.
            String syncAnsw = dataPart + Variables.consecutiveFrame.substring(0, 12);
            syncAnsw = syncAnsw.replace(" ","");
            if (Variables.sync3De03Selected) {
                Variables.de03Primary = syncAnsw;
                if (Variables.de03Primary.length() == 14) {
                    Variables.storeSyncData(Variables.de03Primary);
                    parseSync3DE03();
                }
            }
            if (Variables.sync2De03Selected) {
                Variables.sync2DE03 = syncAnsw;
                System.out.println(" Variables.sync3DE03=" + Variables.sync2DE03);
                if (Variables.sync2DE03.length() == 14) {
                    Variables.storeSyncData(Variables.sync2DE03);
                    parseSync2DE03();
                }
            }
        }
    }

    // Expands each byte of the record to bits and posts them as list items
    public static void parseSync3DE00() {
        String row = "";
        // The length is checked again, so a direct call on a partial record posts nothing.
        if (Variables.configHex.length() == 20) {
            status = 0;
            // i runs over the even offsets 0 to 18, so row is each of the ten bytes in turn, and
            // exactly one branch below handles it.
            for (int i = 0; i < (Variables.configHex.length() - 1); i = i + 2) {
                row = Variables.configHex.substring(i, i + 2);
                if (i == 0) {
                    // The pid numbers traced in this method hold for an eight-character bit string
                    // from hexToBinary.
                    String keysYears = Variables.hexToBinary(row);
                    for (int j = 0; j < keysYears.length(); j++) {
                        // For byte 0, bits 0 to 4 become pids 1 to 5, bits 5 and 6 together form
                        // pid 6 (j then jumps to 7), and bit 7 is pid 7, because j == 7 uses j
                        // rather than j + 1.
                        if (j == 5) {
                            pid = String.valueOf(j + 1);
                            dataValue = keysYears.substring(j, j + 2);
                            j = j + 1;
                        } else if (j == 7) {
                            pid = String.valueOf(j);
                            dataValue = keysYears.substring(j, j + 1);
                        } else {
                            pid = String.valueOf(j + 1);
                            dataValue = keysYears.substring(j, j + 1);
                        }
                        (MainActivity.uiHandler).post(new IpcRowUpdater(status, pid, dataValue));
                    }
                }
                if (i == 2) {
                    String odometrMileageYear = Variables.hexToBinary(row);
                    int index = 7;
                    for (int j = 0; j < odometrMileageYear.length(); j++) {
                        // index rises once per item while j jumps past paired bits: bit 0 is pid
                        // 8, bits 1–2 pid 9, bits 3–4 pid 10, bit 5 pid 11, and bits 6–7 pid 12.
                        index++;
                        pid = String.valueOf(index);
                        if ((j == 1) | (j == 3) | (j == 6)) {
                            dataValue = odometrMileageYear.substring(j, j + 2);
                            j = j + 1;
                        } else {
                            dataValue = odometrMileageYear.substring(j, j + 1);
                        }
                        (MainActivity.uiHandler).post(new IpcRowUpdater(status, pid, dataValue));

                    }
                }
                if (i == 4) {
                    String fuelLevel = Variables.hexToBinary(row);
                    for (int j = 0; j < fuelLevel.length(); j++) {
                        // Each bit of byte 2 is its own item, pids 13 to 20.
                        pid = String.valueOf(j + 13);
                        dataValue = fuelLevel.substring(j, j + 1);
                        (MainActivity.uiHandler).post(new IpcRowUpdater(status, pid, dataValue));
                    }
                }
                if (i == 6) {
                    String washerLevelDiagnostics = Variables.hexToBinary(row);
                    for (int j = 0; j < washerLevelDiagnostics.length(); j++) {
                        // Bits of byte 3 become pids 21 to 28.
                        pid = String.valueOf(j + 21);
                        dataValue = washerLevelDiagnostics.substring(j, j + 1);
                        (MainActivity.uiHandler).post(new IpcRowUpdater(status, pid, dataValue));
                    }
                }
                if (i == 8) {
                    String fuelFlowTimeRemainingMileage = Variables.hexToBinary(row);
                    for (int j = 0; j < fuelFlowTimeRemainingMileage.length(); j++) {
                        pid = String.valueOf(j + 29);
                        // Bits 0 to 5 are pids 29 to 34, and bits 6–7 together are pid 35.
                        if (j == 6) {
                            dataValue = fuelFlowTimeRemainingMileage.substring(j, j + 2);
                            j = j + 1;
                        } else {
                            dataValue = fuelFlowTimeRemainingMileage.substring(j, j + 1);
                        }
                        (MainActivity.uiHandler).post(new IpcRowUpdater(status, pid, dataValue));
                    }
                }
                if (i == 10) {
                    String keysSetupAdded = Variables.hexToBinary(row);
                    int index = 35;
                    for (int j = 0; j < keysSetupAdded.length(); j++) {
                        index++;
                        pid = String.valueOf(index);
                        // Bits 0–1 are pid 36, bits 2 to 4 pids 37 to 39, bits 5–6 pid 40, and bit
                        // 7 pid 41.
                        if ((j == 0) | (j == 5)) {
                            dataValue = keysSetupAdded.substring(j, j + 2);
                            j = j + 1;
                        } else {
                            dataValue = keysSetupAdded.substring(j, j + 1);
                        }
                        (MainActivity.uiHandler).post(new IpcRowUpdater(status, pid, dataValue));
                    }
                }
                if (i == 12) {
                    String accuBatteryLoad = Variables.hexToBinary(row);
                    // Starting j at 1 leaves out bit 0 of byte 6; bits 1 to 7 become pids 42 to
                    // 48.
                    for (int j = 1; j < accuBatteryLoad.length(); j++) {
                        pid = String.valueOf(j + 40 + 1);
                        dataValue = accuBatteryLoad.substring(j, j + 1);
                        (MainActivity.uiHandler).post(new IpcRowUpdater(status, pid, dataValue));
                    }
                }
                if (i == 14) {
                    String keysError = Variables.hexToBinary(row);
                    int index = 48;
                    for (int j = 0; j < keysError.length(); j++) {
                        index++;
                        pid = String.valueOf(index);
                        // Bits 0–1 and 2–3 are pids 49 and 50, then bits 4 to 7 are pids 51 to 54.
                        if ((j == 0) | (j == 2)) {
                            dataValue = keysError.substring(j, j + 2);
                            j = j + 1;
                        } else {
                            dataValue = keysError.substring(j, j + 1);
                        }
                        (MainActivity.uiHandler).post(new IpcRowUpdater(status, pid, dataValue));
                    }
                }
                if (i == 16) {
                    String timeBatteryLife = Variables.hexToBinary(row);
                    int index = 54;
                    for (int j = 0; j < timeBatteryLife.length(); j++) {
                        index++;
                        pid = String.valueOf(index);
                        // Bits 0 to 4 are pids 55 to 59, bits 5–6 pid 60, and bit 7 pid 61.
                        if (j == 5) {
                            dataValue = timeBatteryLife.substring(j, j + 2);
                            j = j + 1;
                        } else {
                            dataValue = timeBatteryLife.substring(j, j + 1);
                        }
                        (MainActivity.uiHandler).post(new IpcRowUpdater(status, pid, dataValue));
                    }
                }
                if (i == 18) {
                    String gpsSetupRegistration = Variables.hexToBinary(row);
                    int index = 61;
                    for (int j = 0; j < gpsSetupRegistration.length(); j++) {
                        index++;
                        pid = String.valueOf(index);
                        // Bits 0 and 1 are pids 62 and 63, bits 2–3 pid 64, bit 4 pid 65, bits 5–6
                        // pid 66, and bit 7 pid 67, the last item of the record.
                        if ((j == 2) | (j == 5)) {
                            dataValue = gpsSetupRegistration.substring(j, j + 2);
                            j = j + 1;
                        } else {
                            dataValue = gpsSetupRegistration.substring(j, j + 1);
                        }
                        (MainActivity.uiHandler).post(new IpcRowUpdater(status, pid, dataValue));
                    }
                }
            }
        }
    }

    /**
     * Same pid range 1–67 as parseSync3DE00, posted through ItemValueLoader; only the pairing in
     * bytes 5, 6 and 7 differs.
     */
    public static void parseSync2DE00() {
        String row = "";
        // Same length gate and byte loop as parseSync3DE00, with sync2DE00Hex as the record.
        if (Variables.sync2DE00Hex.length() == 20) {
            status = 0;
            for (int i = 0; i < (Variables.sync2DE00Hex.length() - 1); i = i + 2) {
                row = Variables.sync2DE00Hex.substring(i, i + 2);
                if (i == 0) {
                    String keysTime = Variables.hexToBinary(row);
                    for (int j = 0; j < keysTime.length(); j++) {
                        if (j == 5) {
                            pid = String.valueOf(j + 1);
                            dataValue = keysTime.substring(j, j + 2);
                            j = j + 1;
                        } else if (j == 7) {
                            pid = String.valueOf(j);
                            dataValue = keysTime.substring(j, j + 1);
                        } else {
                            pid = String.valueOf(j + 1);
                            dataValue = keysTime.substring(j, j + 1);
                        }
                        (MainActivity.uiHandler).post(new ItemValueLoader(status, pid, dataValue));
                    }
                }
                if (i == 2) {
                    String acVentilator = Variables.hexToBinary(row);
                    int index = 7;
                    for (int j = 0; j < acVentilator.length(); j++) {
                        index++;
                        pid = String.valueOf(index);
                        if ((j == 1) | (j == 3) | (j == 6)) {
                            dataValue = acVentilator.substring(j, j + 2);
                            j = j + 1;
                        } else {
                            dataValue = acVentilator.substring(j, j + 1);
                        }
                        (MainActivity.uiHandler).post(new ItemValueLoader(status, pid, dataValue));
                    }
                }
                if (i == 4) {
                    String scRegistration = Variables.hexToBinary(row);
                    for (int j = 0; j < scRegistration.length(); j++) {
                        pid = String.valueOf(j + 13);
                        dataValue = scRegistration.substring(j, j + 1);
                        (MainActivity.uiHandler).post(new ItemValueLoader(status, pid, dataValue));
                    }
                }
                if (i == 6) {
                    String scParameters = Variables.hexToBinary(row);
                    for (int j = 0; j < scParameters.length(); j++) {
                        pid = String.valueOf(j + 21);
                        dataValue = scParameters.substring(j, j + 1);
                        (MainActivity.uiHandler).post(new ItemValueLoader(status, pid, dataValue));
                    }
                }
                if (i == 8) {
                    String scParameters = Variables.hexToBinary(row);
                    for (int j = 0; j < scParameters.length(); j++) {
                        pid = String.valueOf(j + 29);
                        if (j == 6) {
                            dataValue = scParameters.substring(j, j + 2);
                            j = j + 1;
                        } else {
                            dataValue = scParameters.substring(j, j + 1);
                        }
                        (MainActivity.uiHandler).post(new ItemValueLoader(status, pid, dataValue));
                    }
                }
                if (i == 10) {
                    String scSetup = Variables.hexToBinary(row);
                    int index = 35;
                    for (int j = 0; j < scSetup.length(); j++) {
                        index++;
                        pid = String.valueOf(index);
                        // Here the pairs are bits 0–1 and 6–7: pid 36, then bits 2 to 5 as pids 37
                        // to 40, and bits 6–7 as pid 41.
                        if ((j == 0) | (j == 6)) {
                            dataValue = scSetup.substring(j, j + 2);
                            j = j + 1;
                        } else {
                            dataValue = scSetup.substring(j, j + 1);
                        }
                        (MainActivity.uiHandler).post(new ItemValueLoader(status, pid, dataValue));
                    }
                }
                if (i == 12) {
                    String scSetup = Variables.hexToBinary(row);
                    int index = 41;
                    for (int j = 0; j < scSetup.length(); j++) {
                        index++;
                        pid = String.valueOf(index);
                        // Bits 0–1 form pid 42 and bits 2 to 7 are pids 43 to 48, where
                        // parseSync3DE00 drops bit 0 instead.
                        if (j == 0) {
                            dataValue = scSetup.substring(j, j + 2);
                            j = j + 1;
                        } else {
                            dataValue = scSetup.substring(j, j + 1);
                        }
                        (MainActivity.uiHandler).post(new ItemValueLoader(status, pid, dataValue));
                    }
                }
                if (i == 14) {
                    String scSetup = Variables.hexToBinary(row);
                    int index = 48;
                    for (int j = 0; j < scSetup.length(); j++) {
                        // Jumping from 1 to 2 before the item drops bit 1: bit 0 is pid 49, bits
                        // 2–3 pid 50, then bits 4 to 7 are pids 51 to 54.
                        if (j == 1) {
                            j = j + 1;
                        }
                        index++;
                        pid = String.valueOf(index);
                        if (j == 2) {
                            dataValue = scSetup.substring(j, j + 2);
                            j = j + 1;
                        } else {
                            dataValue = scSetup.substring(j, j + 1);
                        }
                        (MainActivity.uiHandler).post(new ItemValueLoader(status, pid, dataValue));
                    }
                }
                if (i == 16) {
                    String scSetup = Variables.hexToBinary(row);
                    int index = 54;
                    for (int j = 0; j < scSetup.length(); j++) {
                        index++;
                        pid = String.valueOf(index);
                        if (j == 5) {
                            dataValue = scSetup.substring(j, j + 2);
                            j = j + 1;
                        } else {
                            dataValue = scSetup.substring(j, j + 1);
                        }
                        (MainActivity.uiHandler).post(new ItemValueLoader(status, pid, dataValue));
                    }
                }
                if (i == 18) {
                    String scSetup = Variables.hexToBinary(row);
                    int index = 61;
                    for (int j = 0; j < scSetup.length(); j++) {
                        index++;
                        pid = String.valueOf(index);
                        if ((j == 2) | (j == 5)) {
                            dataValue = scSetup.substring(j, j + 2);
                            j = j + 1;
                        } else {
                            dataValue = scSetup.substring(j, j + 1);
                        }
                        (MainActivity.uiHandler).post(new ItemValueLoader(status, pid, dataValue));
                    }
                }
            }
        }
    }

    /**
     * Splits the 24-digit de01Primary into DeviceConfigLoader items with pids 1 to 57, posted in
     * pid order; a record of any other length posts nothing.
     */
    public static void parseSync3DE01() {
        if (Variables.de01Primary.length() == 24) {
            status = 0;
            // The first three items are raw hex text: digits 0–3 (two bytes) as pid 1, then one
            // byte each as pids 2 and 3.
            pid = String.valueOf(1);
            dataValue = Variables.de01Primary.substring(0, 4);
            (MainActivity.uiHandler).post(new DeviceConfigLoader(status, pid, dataValue));

            pid = String.valueOf(2);
            dataValue = Variables.de01Primary.substring(4, 6);
            (MainActivity.uiHandler).post(new DeviceConfigLoader(status, pid, dataValue));

            pid = String.valueOf(3);
            dataValue = Variables.de01Primary.substring(6, 8);
            (MainActivity.uiHandler).post(new DeviceConfigLoader(status, pid, dataValue));

            String timeMinute = Variables.de01Primary.substring(8, 10);
            String timeMinute2 = Variables.hexToBinary(timeMinute);
            // With sequence at 4, the bits of byte 4 become pids 4 to 11.
            sequence = 3 + 1;
            for (int j = 0; j < timeMinute2.length(); j++) {
                pid = String.valueOf(j + sequence);
                dataValue = timeMinute2.substring(j, j + 1);
                (MainActivity.uiHandler).post(new DeviceConfigLoader(status, pid, dataValue));
            }
            String timeHour = Variables.de01Primary.substring(10, 12);
            String timeHour2 = Variables.hexToBinary(timeHour);
            // The pre-increment makes the first pid 12: bits 0 and 1 are pids 12 and 13, bits 2–3
            // pid 14, and bits 4 to 7 pids 15 to 18.
            sequence = 10 + 1;
            for (int j = 0; j < timeHour2.length(); j++) {
                pid = String.valueOf(++sequence);
                if (j == 2) {
                    dataValue = timeHour2.substring(j, j + 2);
                    j = j + 1;
                } else {
                    dataValue = timeHour2.substring(j, j + 1);
                }
                (MainActivity.uiHandler).post(new DeviceConfigLoader(status, pid, dataValue));
            }
            String timeDay = Variables.de01Primary.substring(12, 14);
            String timeDay2 = Variables.hexToBinary(timeDay);
            // Bits of byte 6 become pids 19 to 26.
            sequence = 18 + 1;
            for (int j = 0; j < timeDay2.length(); j++) {
                pid = String.valueOf(j + sequence);
                dataValue = timeDay2.substring(j, j + 1);
                (MainActivity.uiHandler).post(new DeviceConfigLoader(status, pid, dataValue));
            }
            String scSleepSetup = Variables.de01Primary.substring(14, 16);
            String scSleepSetup2 = Variables.hexToBinary(scSleepSetup);
            // Bits of byte 7 become pids 27 to 34.
            sequence = 26 + 1;
            for (int j = 0; j < scSleepSetup2.length(); j++) {
                pid = String.valueOf(j + sequence);
                dataValue = scSleepSetup2.substring(j, j + 1);
                (MainActivity.uiHandler).post(new DeviceConfigLoader(status, pid, dataValue));
            }
            String locationJammerSetup = Variables.de01Primary.substring(16, 18);
            locationJammerSetup = Variables.hexToBinary(locationJammerSetup);
            // Bits of byte 8 become pids 35 to 42.
            sequence = 34 + 1;
            for (int j = 0; j < locationJammerSetup.length(); j++) {
                pid = String.valueOf(j + sequence);
                dataValue = locationJammerSetup.substring(j, j + 1);
                (MainActivity.uiHandler).post(new DeviceConfigLoader(status, pid, dataValue));
            }
            String locationJammerTextLength = Variables.de01Primary.substring(18, 20);
            locationJammerTextLength = Variables.hexToBinary(locationJammerTextLength);
            // Starting from 42 with a pre-increment, bits 0 to 5 are pids 43 to 48 and bits 6–7
            // pid 49.
            sequence = 41 + 1;
            for (int j = 0; j < locationJammerTextLength.length(); j++) {
                pid = String.valueOf(++sequence);
                if (j == 6) {
                    dataValue = locationJammerTextLength.substring(j, j + 2);
                    j = j + 1;
                } else {
                    dataValue = locationJammerTextLength.substring(j, j + 1);
                }
                (MainActivity.uiHandler).post(new DeviceConfigLoader(status, pid, dataValue));
            }
            String gps = Variables.de01Primary.substring(20, 22);
            gps = Variables.hexToBinary(gps);
            // Bits 0 to 2 are pids 50 to 52, bits 3–4 pid 53, and bits 5 to 7 pids 54 to 56.
            sequence = 48 + 1;
            for (int j = 0; j < gps.length(); j++) {
                pid = String.valueOf(++sequence);
                if (j == 3) {
                    dataValue = gps.substring(j, j + 2);
                    j = j + 1;
                } else {
                    dataValue = gps.substring(j, j + 1);
                }
                (MainActivity.uiHandler).post(new DeviceConfigLoader(status, pid, dataValue));
            }
            // The last byte goes out as hex text under pid 57.
            pid = String.valueOf(56 + 1);
            dataValue = Variables.de01Primary.substring(22, 24);
            (MainActivity.uiHandler).post(new DeviceConfigLoader(status, pid, dataValue));
        }
    }

    /**
     * Splits the ten-digit de02Data into six LanguageConfigLoader items: the two hex digits of the
     * first byte separately as pids 1 and 2, then bytes 1 to 4 as two-digit hex pids 3 to 6; a
     * record of any other length posts nothing.
     */
    public static void parseSync3DE02() {
        if (Variables.de02Data.length() == 10) {
            status = 0;
            pid = String.valueOf(1);
            dataValue = Variables.de02Data.substring(0, 1);
            (MainActivity.uiHandler).post(new LanguageConfigLoader(status, pid, dataValue));

            pid = String.valueOf(2);
            dataValue = Variables.de02Data.substring(1, 2);
            (MainActivity.uiHandler).post(new LanguageConfigLoader(status, pid, dataValue));

            pid = String.valueOf(3);
            dataValue = Variables.de02Data.substring(2, 4);
            (MainActivity.uiHandler).post(new LanguageConfigLoader(status, pid, dataValue));

            pid = String.valueOf(4);
            dataValue = Variables.de02Data.substring(4, 6);
            (MainActivity.uiHandler).post(new LanguageConfigLoader(status, pid, dataValue));

            pid = String.valueOf(5);
            dataValue = Variables.de02Data.substring(6, 8);
            (MainActivity.uiHandler).post(new LanguageConfigLoader(status, pid, dataValue));

            pid = String.valueOf(6);
            dataValue = Variables.de02Data.substring(8, 10);
            (MainActivity.uiHandler).post(new LanguageConfigLoader(status, pid, dataValue));
        }
    }

    /**
     * Turns the 14-digit de03Primary into RowDescriptionUpdater items with pids 1 to 10: hex text
     * for bytes 0, 1–2, 4, 5 and 6, and bit items for byte 3.
     */
    public static void parseSync3DE03() {
        if (Variables.de03Primary.length() == 14) {
            status = 0;
            pid = String.valueOf(1);
            dataValue = Variables.de03Primary.substring(0, 2);
            (MainActivity.uiHandler).post(new RowDescriptionUpdater(status, pid, dataValue));

            pid = String.valueOf(2);
            dataValue = Variables.de03Primary.substring(2, 6);
            (MainActivity.uiHandler).post(new RowDescriptionUpdater(status, pid, dataValue));

            String b = Variables.de03Primary.substring(6, 8);
            String descriptionCode = Variables.hexToBinary(b);
            // sequence starts at 2 so the pre-increment gives pid 3 to bit 0.
            sequence = 1 + 1;
            int j = 0;
            // The first four bits are separate items, the rest of the byte is one item
            while (j < descriptionCode.length()) {
                if (j != 4) {
                    pid = String.valueOf(++sequence);
                    dataValue = descriptionCode.substring(j, j + 1);
                    (MainActivity.uiHandler).post(new RowDescriptionUpdater(status, pid, dataValue));
                } else {
                    sequence = 6 + 1;
                    pid = String.valueOf(sequence);
                    // substring(j + 1) with j = 4 starts at bit 5, so pid 7 carries bits 5 to 7
                    // and bit 4 is in no item; bits 0 to 3 went out as pids 3 to 6.
                    String descriptionC = descriptionCode.substring(j + 1);
                    System.out.println("description =" + descriptionC);
                    dataValue = descriptionC;
                    (MainActivity.uiHandler).post(new RowDescriptionUpdater(status, pid, dataValue));
                    // break ends the loop, so the bits already sent as pid 7 are not posted again
                    // one by one.
                    break;
                }
                j = j + 1;
            }

            // Bytes 4, 5 and 6 follow as hex text under pids 8, 9 and 10.
            pid = String.valueOf(8);
            dataValue = Variables.de03Primary.substring(8, 10);
            (MainActivity.uiHandler).post(new RowDescriptionUpdater(status, pid, dataValue));

            pid = String.valueOf(9);
            dataValue = Variables.de03Primary.substring(10, 12);
            (MainActivity.uiHandler).post(new RowDescriptionUpdater(status, pid, dataValue));

            pid = String.valueOf(10);
            dataValue = Variables.de03Primary.substring(12, 14);
            (MainActivity.uiHandler).post(new RowDescriptionUpdater(status, pid, dataValue));
        }
    }

    /**
     * Same first three items as parseSync3DE01; bytes 8–11 pass the length check but produce no
     * items.
     */
    public static void parseSync2DE01() {
        // Items go to Sync2De01RefreshTask; a record of any other length posts nothing.
        if (Variables.sync2DE01.length() == 24) {
            status = 0;
            // Digits 0–3 go out as pid 1, then one byte each as pids 2 and 3.
            String data0400 = Variables.sync2DE01.substring(0, 4);
            pid = String.valueOf(1);
            dataValue = data0400;
            (MainActivity.uiHandler).post(new Sync2De01RefreshTask(status, pid, dataValue));

            String data04 = Variables.sync2DE01.substring(4, 6);
            pid = String.valueOf(2);
            dataValue = data04;
            (MainActivity.uiHandler).post(new Sync2De01RefreshTask(status, pid, dataValue));

            String data07 = Variables.sync2DE01.substring(6, 8);
            pid = String.valueOf(3);
            dataValue = data07;
            (MainActivity.uiHandler).post(new Sync2De01RefreshTask(status, pid, dataValue));

            String time = Variables.sync2DE01.substring(8, 10);
            String timeH = Variables.hexToBinary(time);
            // Bits of byte 4 become pids 4 to 11.
            sequence = 3 + 1;
            for (int j = 0; j < timeH.length(); j++) {
                pid = String.valueOf(j + sequence);
                dataValue = timeH.substring(j, j + 1);
                (MainActivity.uiHandler).post(new Sync2De01RefreshTask(status, pid, dataValue));
            }

            String date = Variables.sync2DE01.substring(10, 12);
            String dateN = Variables.hexToBinary(date);
            sequence = 10 + 1;
            for (int j = 0; j < dateN.length(); j++) {
                pid = String.valueOf(++sequence);
                // From pid 12: bits 0 and 1 are pids 12 and 13, bits 2–3 pid 14, bits 4–5 pid 15,
                // and bits 6 and 7 pids 16 and 17.
                if ((j == 2) | (j == 4)) {
                    dataValue = dateN.substring(j, j + 2);
                    j = j + 1;
                } else {
                    dataValue = dateN.substring(j, j + 1);
                }
                (MainActivity.uiHandler).post(new Sync2De01RefreshTask(status, pid, dataValue));
            }

            String data17 = Variables.sync2DE01.substring(12, 14);
            String data171 = Variables.hexToBinary(data17);
            // Bits of byte 6 become pids 18 to 25.
            sequence = 17 + 1;
            for (int j = 0; j < data171.length(); j++) {
                pid = String.valueOf(j + sequence);
                dataValue = data171.substring(j, j + 1);
                (MainActivity.uiHandler).post(new Sync2De01RefreshTask(status, pid, dataValue));
            }

            String data25 = Variables.sync2DE01.substring(14, 16);
            String data251 = Variables.hexToBinary(data25);
            sequence = 25 + 1;
            for (int j = 0; j < data251.length(); j++) {
                pid = String.valueOf(j + sequence);
                dataValue = data251.substring(j, j + 1);
                (MainActivity.uiHandler).post(new Sync2De01RefreshTask(status, pid, dataValue));
                // After bit 4 (pid 30), j jumps to 8 and then to 9, which ends the loop: bits 0 to
                // 4 are pids 26 to 30 and bits 5 to 7 are not posted.
                if (j == 4) {
                    j = j + 4;
                }
            }
        }
    }

    /**
     * Posts each of the seven bytes of sync2DE03 as two-digit hex text, pids 1 to 7 in order,
     * through Sync2De03RefreshTask; a record of any other length posts nothing.
     */
    public static void parseSync2DE03() {
        if (Variables.sync2DE03.length() == 14) {
            status = 0;
            pid = String.valueOf(1);
            dataValue = Variables.sync2DE03.substring(0, 2);
            (MainActivity.uiHandler).post(new Sync2De03RefreshTask(status, pid, dataValue));

            pid = String.valueOf(2);
            dataValue = Variables.sync2DE03.substring(2, 4);
            (MainActivity.uiHandler).post(new Sync2De03RefreshTask(status, pid, dataValue));

            pid = String.valueOf(3);
            dataValue = Variables.sync2DE03.substring(4, 6);
            (MainActivity.uiHandler).post(new Sync2De03RefreshTask(status, pid, dataValue));

            pid = String.valueOf(4);
            dataValue = Variables.sync2DE03.substring(6, 8);
            (MainActivity.uiHandler).post(new Sync2De03RefreshTask(status, pid, dataValue));

            pid = String.valueOf(5);
            dataValue = Variables.sync2DE03.substring(8, 10);
            (MainActivity.uiHandler).post(new Sync2De03RefreshTask(status, pid, dataValue));

            pid = String.valueOf(6);
            dataValue = Variables.sync2DE03.substring(10, 12);
            (MainActivity.uiHandler).post(new Sync2De03RefreshTask(status, pid, dataValue));

            pid = String.valueOf(7);
            dataValue = Variables.sync2DE03.substring(12, 14);
            (MainActivity.uiHandler).post(new Sync2De03RefreshTask(status, pid, dataValue));
        }
    }
}
