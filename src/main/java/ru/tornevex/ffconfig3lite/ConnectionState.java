/*
 * Keeps the app's shared runtime state in public static fields and offers static helpers that
 * other classes call directly. closeConnections tears down whichever Bluetooth, TCP socket or USB
 * serial link has a live handle, and starts a new connect thread for the Bluetooth and socket
 * links. Other helpers convert between hex, binary, decimal, text and fault-code forms, and
 * fitListViewHeight sizes a ListView to its rows. deleteBackup, readBackup and storeSyncData work
 * on backup files in app-specific external storage, and log writes log lines there. The three
 * backup methods choose their folder from the same module selection flags in the same order, and
 * leave that choice in currentDir. decodeDtc and log build up the shared strings resultText and
 * logBuffer across calls, so their effect depends on every earlier call.
 */
package ru.tornevex.ffconfig3lite;

import android.bluetooth.BluetoothSocket;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.util.SerialInputOutputManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Never instantiated in the shown code: all state is static, so every thread and screen reads and
 * writes the same single copy.
 */
public class ConnectionState {
    public static volatile boolean elmActive;
    public static volatile String elmVersion = "";
    public static volatile String elmProtocol = "";
    public static volatile boolean usbConnected;
    /**
     * decodeDtc appends each decoded code and ", " here. volatile makes each write visible to
     * other threads, but a read-then-append from two threads at once can still lose an entry.
     */
    public static volatile String resultText = "";
    public static volatile String usbSerialNumber = "";
    public static volatile boolean bluetoothConnected;
    public static volatile String bluetoothName = "";
    public static volatile String bluetoothAddress = "";
    public static volatile boolean wifiConnected;
    public static volatile String wifiSsid = "";
    public static volatile String wifiAddress = "";
    public static volatile boolean readActive;
    public static volatile String readResultText = "";
    public static volatile String readResultRaw = "";
    public static volatile boolean writeActive;
    public static volatile String writeResultText = "";
    public static volatile String writeResultRaw = "";
    public static int retryCount;
    public static volatile boolean bcmActive;
    public static volatile String bcmName = "";
    public static volatile String bcmVersion = "";
    /**
     * closeConnections sets this to false in its USB branch, together with usbSessionOpen and
     * isConnected.
     */
    public static boolean usbReady;
    public static volatile boolean ipcActive;
    public static volatile String ipcName = "";
    public static volatile String ipcVersion = "";
    public static volatile boolean syncActive;
    public static volatile String syncName = "";
    public static volatile String syncVersion = "";
    public static volatile boolean pcmActive;
    public static volatile String pcmName = "";
    public static volatile String pcmVersion = "";
    public static volatile UsbManager usbManager;
    public static volatile boolean kam16Active;
    public static volatile String kam16Name = "";
    public static volatile String kam16Version = "";
    /**
     * closeConnections closes this USB connection after stopping usbPortDriver, and before closing
     * BaudRate.port.
     */
    public static volatile UsbDeviceConnection usbConnection;
    /**
     * Starts at 9600 until some other code assigns a different rate.
     */
    public static volatile int baudRate = 9600;
    public static volatile String baudRateText = "";
    public static volatile String baudRateLabel = "";
    /**
     * closeConnections treats a non-null value as the sign that a USB link exists, and its USB
     * branch runs only then.
     */
    public static volatile SerialInputOutputManager usbPortDriver;
    public static volatile int speedCode;
    public static volatile String speedText = "";
    public static volatile String speedLabel = "";
    public static volatile MyReceiver usbReceiver;
    public static volatile int lastSpeedCode;
    public static volatile String lastSpeedText = "";
    public static volatile String lastSpeedLabel = "";
    public static int modeCode;
    public static volatile String modeText = "";
    public static volatile String modeLabel = "";
    public static volatile int flagCounter;
    public static volatile boolean rcmActive;
    public static volatile String rcmName = "";
    public static volatile String rcmVersion = "";
    public static volatile boolean pdmActive;
    public static volatile String pdmName = "";
    public static volatile int pdmIndex;
    public static volatile boolean airbagActive;
    public static volatile String airbagName = "";
    public static volatile String airbagVersion = "";
    public static volatile boolean hvacActive;
    public static volatile String hvacName = "";
    /**
     * The Bluetooth and socket teardown paths both close this one output stream, so only one
     * link's streams can be held here at a time.
     */
    public static volatile OutputStream outputStream;
    public static volatile boolean sync3De00Selected;
    public static volatile String sync3De00Text = "";
    /**
     * Shared with outputStream. closeConnections closes the input side first in both the Bluetooth
     * and socket branches.
     */
    public static volatile InputStream inputStream;
    public static volatile boolean sync3De01Selected;
    public static volatile String sync3De01Text = "";
    public static String[] portNames;
    public static volatile boolean sync3De02Selected;
    public static volatile String sync3De02Text = "";
    public static String sync3De02Value = "";
    public static volatile boolean sync3De03Selected;
    public static volatile String sync3De03Text = "";
    public static String sync3De03Value = "";
    public static boolean[] selectedLanguages;
    public static volatile boolean sync2De00Selected;
    public static volatile String sync2De00Text = "";
    public static String sync2De00Value = "";
    public static volatile boolean sync2De01Selected;
    public static volatile String sync2De01Text = "";
    public static String sync2De01Value = "";
    public static volatile boolean sync2De03Selected;
    public static volatile String sync2De03Text = "";
    public static String sync2De03Value = "";
    /**
     * Like every backup and log path field here, this is a relative subfolder with leading and
     * trailing slashes, passed to getExternalFilesDir to get a folder in app-specific external
     * storage.
     */
    public static String backupDir = "/Backup/";
    public static volatile boolean altDirEnabled;
    public static volatile String altDirText = "";
    public static int altDirIndex = -1;
    public static String backupBcmDir = "/Backup/BCM/";
    public static volatile boolean bcmDirLocked;
    public static volatile String bcmDirText = "";
    public static int bcmDirIndex = -1;
    public static String backupIpcDir = "/Backup/IPC/";
    public static volatile boolean ipcDirLocked;
    public static volatile String ipcDirText = "";
    public static int ipcDirIndex = -1;
    public static String backupSync3De00Dir = "/Backup/SYNC3DE00/";
    public static volatile boolean sync3De00DirLocked;
    public static volatile String sync3De00DirText = "";
    public static int sync3De00DirIndex = -1;
    public static String backupSync3De01Dir = "/Backup/SYNC3DE01/";
    public static volatile boolean sync3De01DirLocked;
    public static volatile String sync3De01DirText = "";
    public static int sync3De01DirIndex = -1;
    public static String backupSync3De02Dir = "/Backup/SYNC3DE02/";
    /**
     * One of the module selection flags that choose the backup folder. readBackup also uses it to
     * accept 104-character lines, which bcmAltSelected alone does not allow.
     */
    public static volatile boolean bcmSelected;
    public static volatile String bcmSelectedText = "";
    public static int bcmSelectedIndex = -1;
    public static String backupSync3De03Dir = "/Backup/SYNC3DE03/";
    public static volatile boolean pendingFileWrite;
    public static volatile String pendingFileText = "";
    public static int pendingFileIndex = -1;
    public static String backupSync2De00Dir = "/Backup/SYNC2DE00/";
    /**
     * Selects backupIpcDir in the backup methods. In readBackup it also makes 48-character lines
     * count as backup data.
     */
    public static volatile boolean ipcSelected;
    public static volatile String ipcSelectedText = "";
    public static int ipcSelectedIndex = -1;
    public static String backupSync2De01Dir = "/Backup/SYNC2DE01/";
    /**
     * Chooses the BCM folder just as bcmSelected does, but readBackup's 104-character rule checks
     * only bcmSelected.
     */
    public static volatile boolean bcmAltSelected;
    public static volatile String bcmAltText = "";
    public static int bcmAltIndex = -1;
    public static String backupSync2De03Dir = "/Backup/SYNC2DE03/";
    public static volatile boolean dbFileLoaded;
    public static volatile String dbFileText = "";
    public static int dbFileIndex = -1;
    /**
     * log writes a file named after the current minute into this subfolder.
     */
    public static String logDir = "/Log/";
    public static volatile boolean logFileOpen;
    public static volatile String logFileText = "";
    public static int logFileIndex = -1;
    /**
     * Only hexToText reads this flag, to print its conversion error to standard output.
     */
    public static volatile boolean debug;
    public static volatile boolean traceEnabled;
    public static volatile String traceText = "";
    public static int traceIndex = -1;
    /**
     * Set to false in the USB branch of closeConnections.
     */
    public static volatile boolean usbSessionOpen;
    public static volatile boolean usbBusy;
    public static volatile String usbText = "";
    public static int usbIndex = -1;
    /**
     * Set to false in the socket branch of closeConnections, but only when one of the shared
     * streams is non-null.
     */
    public static volatile boolean socketSessionOpen;
    public static volatile boolean socketBusy;
    public static volatile String socketText = "";
    /**
     * Set to false together with isConnected before the Bluetooth streams are closed.
     */
    public static volatile boolean listening;
    public static volatile boolean bluetoothBusy;
    public static volatile String bluetoothText = "";
    /**
     * Every closeConnections branch that runs sets this to false. The socket branch does so only
     * when a shared stream is non-null.
     */
    public static volatile boolean isConnected;
    public static volatile boolean readerBusy;
    public static volatile String readerText = "";
    public static volatile boolean writerRunning;
    public static volatile boolean writerBusy;
    public static volatile String writerText = "";
    public static volatile boolean decoderRunning;
    public static volatile boolean decoderBusy;
    public static volatile String decoderText = "";
    public static volatile boolean sessionActive;
    public static volatile boolean sessionBusy;
    public static volatile String sessionText = "";
    public static volatile boolean elmResetSent;
    public static volatile boolean elmBusy;
    public static volatile String elmText = "";
    public static volatile boolean cancelRequested;
    public static volatile boolean cancelBusy;
    public static volatile String cancelText = "";
    public static volatile boolean bcmAccessGranted;
    public static volatile boolean retryBusy;
    public static volatile String retryText = "";
    public static volatile boolean wifiSessionOpen;
    /**
     * log appends each timestamped line here and then writes the whole buffer to the current
     * minute's file. It is never cleared in the shown code, so it holds every line logged since
     * the process started.
     */
    public static volatile String logBuffer = "";
    public static volatile String wifiText = "";
    public static volatile boolean bluetoothLinkOpen;
    /**
     * A non-null value makes closeConnections run the Bluetooth teardown and reconnect. The close
     * does not set this field to null.
     */
    public static volatile BluetoothSocket btSocket;
    public static volatile String bluetoothText2 = "";
    public static volatile boolean wifiLinkOpen;
    public static volatile int wifiPort;
    public static volatile String wifiHostText = "";
    public static volatile boolean socketLinkOpen;
    /**
     * A non-null value makes closeConnections close this socket and start a WifiConnectThread.
     */
    public static Socket socket;
    public static volatile String socketHostText = "";
    /**
     * These flags are boxed Booleans set to Boolean.FALSE instead of null, because unboxing a null
     * Boolean in a condition would throw NullPointerException.
     */
    public static Boolean elmInitDone = Boolean.FALSE;
    public static Boolean elmEchoOff = Boolean.FALSE;
    public static Boolean elmHeadersOff = Boolean.FALSE;
    public static Boolean elmAutoProtocol = Boolean.FALSE;
    public static Boolean ecuSelected = Boolean.FALSE;
    public static Boolean ecuReady = Boolean.FALSE;
    public static Boolean connectAttempted = Boolean.FALSE;
    public static Boolean readDone = Boolean.FALSE;
    public static Boolean writeDone = Boolean.FALSE;
    public static Boolean scanDone = Boolean.FALSE;
    public static Boolean bcmDone = Boolean.FALSE;
    public static Boolean ipcDone = Boolean.FALSE;
    public static Boolean syncDone = Boolean.FALSE;
    public static Boolean pcmDone = Boolean.FALSE;
    public static Boolean rcmDone = Boolean.FALSE;
    public static Boolean pdmDone = Boolean.FALSE;
    public static String lastErrorText = "";
    public static String lastInfoText = "";
    public static boolean reconnectEnabled = false;
    public static boolean autoScanEnabled = false;
    public static volatile boolean keepAlive = false;
    public static volatile String pendingCommand = "";
    /**
     * Written by deleteBackup, readBackup and storeSyncData, and left set to the folder the last
     * of them chose.
     */
    public static String currentDir = "";
    public static boolean ecuBusy = false;
    public static boolean frameReady = false;
    public static String responseBuffer = "";
    public static int frameCounter = 0;
    public static String frameText = "";
    public static String requestText = "";
    public static String replyText = "";
    public static Boolean ipcSupported = Boolean.FALSE;
    public static Boolean dtcRequested = Boolean.FALSE;
    public static Boolean dtcCleared = Boolean.FALSE;
    public static Boolean odoRequested = Boolean.FALSE;
    public static Boolean vinRequested = Boolean.FALSE;
    public static Boolean swRequested = Boolean.FALSE;
    public static Boolean hwRequested = Boolean.FALSE;
    public static Boolean pnRequested = Boolean.FALSE;
    public static Boolean mileageRequested = Boolean.FALSE;
    public static Boolean securityRequested = Boolean.FALSE;
    public static Boolean keyAccepted = Boolean.FALSE;
    public static Boolean routineStarted = Boolean.FALSE;
    public static String lastStep = "";
    public static Boolean seedReceived = Boolean.FALSE;
    public static Boolean seedSent = Boolean.FALSE;
    public static Boolean keySent = Boolean.FALSE;
    public static Boolean resetSent = Boolean.FALSE;
    public static Boolean stopSent = Boolean.FALSE;
    public static Boolean clearSent = Boolean.FALSE;
    public static Boolean readSent = Boolean.FALSE;
    public static Boolean writeSent = Boolean.FALSE;
    public static Boolean ackSent = Boolean.FALSE;
    public static Boolean pollSent = Boolean.FALSE;
    public static Boolean frameSent = Boolean.FALSE;
    public static Boolean timeoutSeen = Boolean.FALSE;
    public static Boolean frameDone = Boolean.FALSE;
    public static Boolean lastFrameOk = Boolean.FALSE;
    public static Boolean lastFrameBad = Boolean.FALSE;
    public static int lastBaudIndex = -1;
    public static int lastSpeedIndex = -1;
    public static String googlePlayPackage = "com.android.vending";
    public static String licenseKeyText = "LdzTrCEZAzsPpbftv9jOaIH3fH30brbqtPt6zrd4ak02jG/mRJ+8kPewBdtGbT4e63RyEQNbd/eynmrYE9jxA+ZSuAc3SeyiH9b/I/Uem6FwG8E20lT69s32tcGmRu+sTzTQkC1mGivsxLJUowvGDZFW/hRvzTyGJ7PKM/DwSTlvnDFUYAf2U4/mVWhJRqcoVXhWRHPKvPcTnqfy+QaZp2WqQY0j7ZRlRQMmjCLctvsCC0I8gHoVXzYKgNp65gAMrapiCgOj9/7Ym+C7DopGEk/wk0hlS7mgGseqdJ4mHaesxOJKHtitcAnt1hp5phMfjmhB3w2gXhwqRUsGv8QrTTcI9LEjMl9Fyd0q63XqsuJzq15+ruYsrtNIvTksVa2NXW/BJp4624iuV9iDbeACAy5mu24wJN8zRCTzolFd5zKcLKDrReMtXPQTJFQJ9ONxfK+OfGnqU2+3nLqxls6vG2HdJ2eV3CEO2Wb1Ep+mNKVs3iHUf+OYfP+q93VT2n9kYhi1/bBMV8Q//0SiJrDymy==";
    public static String signatureA = "v9Xf/tKRZeUNlVuzJasnqkhKRZeUNlw9auSVUY/8hOG=";
    public static String signatureB = "asnqkhqA2OGF4SbdHvv9Xf/tKRZeUNlw9asnqkhqA2O=";
    public static String signatureC = "PY2CHQ1r4rTLv/PxZ9NZK5/+0IG1i6HdkCzCJUrARSA=";
    public static String signatureD = "BXny/NrkMKh9JhlcDVmjdCt6a+qwmKHatliIrJTXgfM=";

    public static volatile boolean adapterPhase;
    public static volatile boolean autoHeatingChecked;
    public static volatile boolean busy;
    public static volatile boolean adapterStopped;
    public static volatile boolean securityPending;
    public static volatile boolean busyWaiting;
    public static volatile boolean calibPhase;
    public static volatile boolean canErrorPending;
    public static volatile boolean checking;
    public static volatile boolean checkPhase;
    public static volatile boolean chimeBeltChecked;
    public static volatile boolean chimeBeltLampChecked;
    public static volatile boolean comp2OnChecked;
    public static volatile boolean configScreenActive;
    public static volatile boolean cruiseChecked;
    public static volatile boolean elmDetected;
    public static volatile boolean elmV3;
    public static volatile boolean elmV4;
    public static volatile boolean elmV5;
    public static volatile boolean errorPhase;
    public static volatile boolean errorReadOk;
    public static volatile boolean errorVisible;
    public static volatile boolean fabsHidden;
    public static volatile boolean fastStartChecked;
    public static volatile boolean firmwareVisible;
    public static volatile boolean fordLogoChecked;
    public static volatile boolean fragmentVisible;
    public static volatile boolean frameParserEnabled;
    public static volatile boolean infoResponseReceived;
    public static volatile boolean infoVisible;
    public static volatile boolean ipcIdentified;
    public static volatile boolean ipcConfigB;
    public static volatile boolean ipcFirstTypeFound;
    public static volatile boolean ipcReading;
    public static volatile boolean ipcReadRunning;
    public static volatile boolean ipcRunning;
    public static volatile boolean ipcSecondTypeFound;
    public static volatile boolean ipcSyncRunning;
    public static volatile boolean ipcThirdTypeFound;
    public static volatile boolean ipcFourthTypeFound;
    public static volatile boolean keyInIgnitionChecked;
    public static volatile boolean litersPerHourChecked;
    public static volatile boolean noDataFlag;
    public static volatile boolean notSupported;
    public static volatile boolean okReceived;
    public static volatile boolean pcmVisible;
    public static volatile boolean pollingEnabled;
    public static volatile boolean programmingActive;
    public static volatile boolean programPhase;
    public static volatile boolean rcmVisible;
    public static volatile boolean readingActive;
    public static volatile boolean readingEnabled;
    public static volatile boolean readInProgress;
    public static volatile boolean readMode;
    public static volatile boolean readPhase;
    public static volatile boolean rearWipeChecked;
    public static volatile boolean reconnectAllowed;
    public static volatile boolean remoteFlagA;
    public static volatile boolean remoteFlagB;
    public static volatile boolean remoteFlagC;
    public static volatile boolean bcmIdentified;
    public static volatile boolean remoteFlagZ;
    public static volatile boolean repeaterChecked;
    public static volatile boolean requestsAllowed;
    public static volatile boolean resetPhase;
    public static volatile boolean responseReceived;
    public static volatile boolean restart;
    public static volatile boolean restartScan;
    public static volatile boolean sendComplete;
    public static volatile boolean sessionFlag1;
    public static volatile boolean sessionFlag2;
    public static volatile boolean sessionFlag3;
    public static volatile boolean sessionFlag4;
    public static volatile boolean sessionFlag5;
    public static volatile boolean sessionFlag6;
    public static volatile boolean sessionFlag7;
    public static volatile boolean snowFlakeChecked;
    public static volatile boolean splitPending;
    public static volatile boolean stModeChecked;
    public static volatile boolean stnAdapter;
    public static volatile boolean sync2Pending;
    public static volatile boolean sync3Pending;
    public static volatile boolean syncVisible;
    public static volatile boolean toolsVisible;
    public static volatile boolean usbAttached;
    public static volatile boolean waitingForResponse;
    public static volatile boolean warningSuppressed;
    public static volatile boolean washerLevelChecked;
    public static volatile boolean wipePhase;
    public static volatile boolean wiperCalibrate;
    public static volatile int badElmCount;
    public static volatile int comp1ASelection = -1;
    public static volatile int comp1BSelection = -1;
    public static volatile int comp1CSelection = -1;
    public static volatile int comp1DSelection = -1;
    public static volatile int comp2ASelection = -1;
    public static volatile int comp2BSelection = -1;
    public static volatile int comp2CSelection = -1;
    public static volatile int comp2DSelection = -1;
    public static volatile int compassSelection = -1;
    public static volatile int connectRetries;
    public static volatile int failCount;
    public static volatile int firmwareSelection = -1;
    public static volatile int moduleByteSum;
    public static volatile int pcmSelection = -1;
    public static volatile int progressValue;
    public static volatile int remoteDownSelection = -1;
    public static volatile int remoteUpSelection = -1;
    public static volatile int selectedBaudIndex;
    public static volatile int sweepWipeSelection = -1;
    public static volatile String accumulatorText = "";
    public static volatile String bcmConfigText = "";
    public static volatile String bcmData = "";
    public static volatile String bcmReply = "";
    public static volatile String commandSetName = "";
    public static volatile String configBackup = "";
    public static volatile String configHex = "";
    public static volatile String consecutiveFrame = "";
    public static volatile String de01Primary = "";
    public static volatile String de02Data = "";
    public static volatile String de03Primary = "";
    public static volatile String dtcMessages = "";
    public static volatile String dtcMessagesForUi = "";
    public static volatile String ecuAddress = "";
    public static volatile String errorCode1 = "";
    public static volatile String errorCode10 = "";
    public static volatile String errorCode11 = "";
    public static volatile String errorCode12 = "";
    public static volatile String errorCode13 = "";
    public static volatile String errorCode2 = "";
    public static volatile String errorCode3 = "";
    public static volatile String errorCode4 = "";
    public static volatile String errorCode5 = "";
    public static volatile String errorCode6 = "";
    public static volatile String errorCode7 = "";
    public static volatile String errorCode8 = "";
    public static volatile String errorCode9 = "";
    public static volatile String errorDescription = "";
    public static volatile String firmwareVersion = "";
    public static volatile String infoText = "";
    public static volatile String infoValue1 = "";
    public static volatile String infoValue10 = "";
    public static volatile String infoValue11 = "";
    public static volatile String infoValue12 = "";
    public static volatile String infoValue13 = "";
    public static volatile String infoValue2 = "";
    public static volatile String infoValue3 = "";
    public static volatile String infoValue4 = "";
    public static volatile String infoValue5 = "";
    public static volatile String infoValue6 = "";
    public static volatile String infoValue7 = "";
    public static volatile String infoValue8 = "";
    public static volatile String infoValue9 = "";
    public static volatile String ipcAnswer = "";
    public static volatile String ipcBackup = "";
    public static volatile String ipcBlock1 = "";
    public static volatile String ipcBlock2 = "";
    public static volatile String ipcBlock3 = "";
    public static volatile String ipcBlock4 = "";
    public static volatile String ipcBlock5 = "";
    public static volatile String ipcBlock6 = "";
    public static volatile String ipcCalibration = "";
    public static volatile String ipcConfigResponse = "";
    public static volatile String pcmConfigResponse = "";
    public static volatile String ipcConfigText = "";
    public static volatile String ipcData1 = "";
    public static volatile String ipcData10 = "";
    public static volatile String ipcData11 = "";
    public static volatile String ipcData12 = "";
    public static volatile String ipcData2 = "";
    public static volatile String ipcData3 = "";
    public static volatile String ipcData4 = "";
    public static volatile String ipcData5 = "";
    public static volatile String ipcData6 = "";
    public static volatile String ipcData7 = "";
    public static volatile String ipcData8 = "";
    public static volatile String ipcData9 = "";
    public static volatile String ipcHardware = "";
    public static volatile String ipcPartNumber = "";
    public static volatile String ipcResponse = "";
    public static volatile String ipcSerial = "";
    public static volatile String ipcSoftware = "";
    public static volatile String ipcStrategy = "";
    public static volatile String ipcValue1 = "";
    public static volatile String ipcValue10 = "";
    public static volatile String ipcValue2 = "";
    public static volatile String ipcValue3 = "";
    public static volatile String ipcValue4 = "";
    public static volatile String ipcValue5 = "";
    public static volatile String ipcValue6 = "";
    public static volatile String ipcValue7 = "";
    public static volatile String ipcValue8 = "";
    public static volatile String ipcValue9 = "";
    public static volatile String ipcVin = "";
    public static volatile String lastFrameData = "";
    public static volatile String lastModuleName = "";
    public static volatile String lastResponse = "";
    public static volatile String moduleData = "";
    public static volatile String progressTitle = "";
    public static volatile String pumpText = "";
    public static volatile String serialNumber = "";
    public static volatile String sessionText1 = "";
    public static volatile String sessionText2 = "";
    public static volatile String sessionText3 = "";
    public static volatile String statusText = "";
    public static volatile String sync2DE00Hex = "";
    public static volatile String sync2DE01 = "";
    public static volatile String sync2DE03 = "";
    public static volatile String vin = "";
    public static volatile ConnectThread connectionThread;
    public static volatile String[] moduleIds;
    public static volatile Object sessionObject1;
    public static volatile Object sessionObject2;
    // The lite edition's purchase check: nothing sets it true, so the paid actions end in the
    // "full version" dialog.
    public static boolean purchased;
    // Таблица замены первого символа кода неисправности на префикс системы
    public static String[][] dtcPrefixTable = new String[][]{
            {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"},
            {"P0", "P1", "P2", "P3", "C0", "C1", "C2", "C3", "B0", "B1", "B2", "B3", "U0", "U1", "U2", "U3"}};

    // Закрываем открытые соединения и запускаем повторное подключение
    public static void closeConnections() {
        // The three branches are independent. Each runs when its handle is non-null, so one call
        // can tear down and restart more than one link.
        if (btSocket != null) {
            try {
                // Both flags go down before the streams close, so anything that reads them during
                // the teardown sees the link as down.
                isConnected = false;
                listening = false;
                // The fixed 100 ms pauses separate flag clearing, stream closing, socket closing
                // and adapter enabling into distinct steps.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //Закрываем входной и выходной потоки
                if (outputStream != null | inputStream != null){
                    // Input is closed before output. An IOException from either jumps to the outer
                    // catch, which also skips closing the socket and starting the reconnect.
                    if (inputStream != null) inputStream.close();
                    if (outputStream != null) outputStream.close();
                }
                // The socket itself is closed after this pause. An IOException there also skips
                // the reconnect, because it lands in the same outer catch.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //закрываем сокет
                btSocket.close();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //включаем Bluetooth адаптер
                if (!MainActivity.bluetoothAdapter.isEnabled()) {MainActivity.bluetoothAdapter.enable();}
                // This pause gives the adapter time to come up if it was just enabled. enable()
                // only starts the switch-on and returns before it completes.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Reconnects to the address MainActivity holds, through MainActivity's handler and
                // adapter, on a new thread. This method returns at once and does not wait for the
                // result.
                ConnectThread reconnectThread=new ConnectThread(MainActivity.selectedBluetoothAddress, MainActivity.uiHandler, MainActivity.bluetoothAdapter);
                reconnectThread.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //обрабатываем сокетные соединения.
        if (socket != null) {
            // socketSessionOpen and isConnected are cleared only inside this check. With both
            // streams already null, the socket is still closed and reconnected, but the flags stay
            // as they were.
            if (outputStream != null | inputStream != null){
                isConnected = false;
                socketSessionOpen = false;
                try {
                    if (inputStream != null) inputStream.close();
                    if (outputStream != null) outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // This close has its own try, so a failure here still lets the WifiConnectThread below
            // start.
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            //попытка перезапустить сокет
            WifiConnectThread reconnectThread=new WifiConnectThread(MainActivity.uiHandler);
            // A new WifiConnectThread starts whenever socket was non-null on entry, even when
            // closing failed.
            reconnectThread.start();
        }
        // The USB branch starts no new connection. Each of the three close steps has its own try,
        // so one failing step doesn't skip the rest.
        if (usbPortDriver != null) {
            usbSessionOpen = false;
            isConnected = false;
            usbReady = false;
            if (usbPortDriver != null) {
                try {
                    // Stops the serial I/O manager before the device connection and the port are
                    // closed.
                    usbPortDriver.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (usbConnection != null) {
                try {
                    usbConnection.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The port lives in BaudRate, not in this class. It is closed last, after the manager
            // and the connection.
            UsbSerialPort port = BaudRate.port;
            if (port != null) {
                try {
                    port.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Преобразуем значение в двоичный код
    public static String hexToBinary(String hexNumber){
        // Example: "A5" becomes BigInteger 165, then "10100101", which is parsed as the decimal
        // int 10100101 and printed with zero padding to 8 digits.
        String str1 = "";
        // The binary digits are read as a decimal number so that %08d can pad them. Up to 10
        // binary digits fit in an int, so inputs up to 0x3FF work. Longer ones make
        // Integer.parseInt throw NumberFormatException.
        int z = Integer.parseInt(new BigInteger(hexNumber, 16).toString(2));
        // The width of 8 pads short values on the left, for example "05" → "101" → "00000101".
        // Values with more than 8 binary digits come back longer, with no padding.
        str1 = String.format(Locale.getDefault(), "%08d", z);
        return str1;
    }

    /**
     * Turns a fault code in hex form into a code with a system letter and looks up its
     * description. For example "01 23" becomes "P0123" and the result is "P0123-" followed by the
     * database description.
     */
    public static String decodeDtc(String dtcCode) {
        String str1 = "";
        String str2 = "";
        // Spaces are removed first so that the character positions below refer to the hex digits
        // only.
        str1 = dtcCode.replaceAll(" ","");
        // The first digit picks the system prefix. Only the next three characters (positions 1 to
        // 3) are kept, so characters after the fourth are dropped. Fewer than four characters
        // makes substring throw StringIndexOutOfBoundsException.
        str2 = str1.substring(0, 1);
        str1 = str1.substring(1,4);
        // The loop does not break after a match, but a replaced value such as "P0" is two
        // characters long, so it can't match a single-character entry again. A first digit not in
        // row 0, such as lowercase "a", is kept unchanged.
        for (int i = 0; i < dtcPrefixTable[0].length; i++) {
            if (str2.equals(dtcPrefixTable[0][i])) {
                str2 = dtcPrefixTable[1][i];
            }
        }
        String codedDtc = str2 + str1;
        // Every call appends the code and a trailing ", " to the shared resultText; nothing here
        // resets it.
        resultText = resultText + codedDtc + ", ";
        // Получаем описание кода из БД
        return codedDtc + "-" + MainActivity.databaseHelper.getDescriptionByCode(codedDtc);
    }

    // Преобразуем двоичный код в строку формата Hex
    public static String binaryToHex(String binaryNumber){
        // Example: "1010" → 10 → "A" → "0A". "11111111" → "FF". "0" → "0" → "00".
        String str1 = "";
        // %21X right-aligns the value in 21 columns. A long never needs more than 16 hex digits,
        // so the result always starts with padding spaces, which the next line removes. A
        // non-binary or empty string throws NumberFormatException.
        str1 = String.format("%21X", Long.parseLong(binaryNumber, 2));
        str1 = str1.replace(" ","");
        // Any length other than 2 gets a leading zero, so one digit becomes two but three digits
        // also become four, for example "1FF" → "01FF".
        if(str1.length() != 2) str1 = "0" + str1;
        return str1;
    }

    // Удаляем файл бэкапа из директории выбранного блока
    static void deleteBackup(String fileName) {
        // The checks run in a fixed order and each overwrites currentDir. With several flags set,
        // the last one in the list (sync2De03Selected) decides the folder; with none set it is
        // backupDir. bcmSelected or bcmAltSelected selects the BCM folder, as in storeSyncData.
        // currentDir is shared static state and keeps this value after the call.
        currentDir = (bcmSelected | bcmAltSelected) ? backupBcmDir : backupDir;
        if (ipcSelected) {
            currentDir = backupIpcDir;
        }
        if (sync3De00Selected) {
            currentDir = backupSync3De00Dir;
        }
        if (sync3De01Selected) {
            currentDir = backupSync3De01Dir;
        }
        if (sync3De02Selected) {
            currentDir = backupSync3De02Dir;
        }
        if (sync3De03Selected) {
            currentDir = backupSync3De03Dir;
        }
        if (sync2De00Selected) {
            currentDir = backupSync2De00Dir;
        }
        if (sync2De01Selected) {
            currentDir = backupSync2De01Dir;
        }
        if (sync2De03Selected) {
            currentDir = backupSync2De03Dir;
        }
        // The file name is joined to the chosen folder. This call has no try around it, so a
        // failure in this path is not caught here.
        String dName = MainActivity.appContext.getExternalFilesDir(currentDir).getPath() + File.separator + fileName;
        File file = new File(dName);
        // A missing file is skipped without error, and the result of delete() is not checked, so
        // the caller isn't told whether anything was removed.
        if (file.exists()) {
            file.delete();
        }
    }

    // Преобразуем строку формата Hex в обычный текст (String)
    public static String hexToText(String hex){
        // Spaces are removed first, so "48 69" and "4869" both become "Hi".
        hex = hex.replaceAll(" ","");
        String result = "";
        // Если строка нечетная, что-то не так. Проверка на чет.
        // остаток от деления на 2 для четных равен 0
        if((hex.length()%2 == 0) & (!hex.equals(""))) {
            // инициализация построителя строк
            StringBuilder hexread = new StringBuilder();
            // преобразуем hex строку в текст
            for (int i = 0; i < hex.length(); i += 2)
            {
                // получаем двухсимвольную строку
                String str = hex.substring(i, i + 2);
                // переводим ее в символ
                char charAt = (char)Integer.parseInt(str, 16);
                hexread.append(charAt);
                // Each pair of digits becomes one char with that code (0 to 255). result is
                // reassigned on every pass, so after the loop it holds the whole decoded string. A
                // pair that isn't hex makes parseInt throw, and the exception isn't caught here.
                result = hexread.toString();
            }
        }else{
            // On an odd length or an empty string the method returns "". The message prints only
            // when debug is on.
            if(debug) System.out.println("Ошибка перевода в Нех");
        }
        return result;
    }

    // Преобразуем строку формата Hex в десятичное число в текстовом представлении
    public static String hexToDecimalText(String hex){
        // Example: "01 2C" → "012C" → 300 → "300".
        hex = hex.replaceAll(" ","");
        // Values above 7FFFFFFF don't fit an int, so parseInt throws NumberFormatException. A
        // leading "-" is accepted, so "-1A" gives "-26".
        int iCount = Integer.parseInt(hex, 16);
        String res = Integer.toString(iCount); // получаем десятичное значение
        return res;
    }

    // Преобразуем строку формата Hex в десятичное число (int)
    public static int hexToInt(String hex){
        // Same parsing as hexToDecimalText, so the same int range and exceptions apply. For
        // example "00 FF" gives 255.
        hex = hex.replaceAll(" ","");
        int iCount = Integer.parseInt(hex, 16); // получаем десятичное значение
        return iCount;
    }

    // Сохраняем лог в файл
    static void log(String logText) {
        // writer stays null if anything fails before it is opened. The finally block then gets a
        // NullPointerException from close(), which its empty catch swallows.
        BufferedWriter writer = null;
        try {
            // The file name has minute resolution, so every line logged within one minute goes to
            // the same file and the next minute starts a new one.
            SimpleDateFormat currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date todayDate = Calendar.getInstance().getTime();
            String dateText = currentDate.format(todayDate);
            // Each line gets a millisecond timestamp, separate from the minute-level file name.
            SimpleDateFormat templtDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            String nowTimeText = templtDate.format(new Date());
            // формируем строку записи
            logText = nowTimeText + " " + logText + "\r";
            // Lines end with "\r" alone, and the new line is added to the shared buffer before any
            // file work, so it stays in logBuffer even if the write below fails.
            logBuffer = logBuffer + logText;
            // получаем полный путь к папке лога
            String path = MainActivity.appContext.getExternalFilesDir(logDir).getPath();
            // папка существует? если нет, создаем
            File folder = new File(path);
            if (!folder.exists()) folder.mkdirs();
            // The folder is checked and created above, so the FileWriter here only has to create
            // the file inside it.
            String dName = MainActivity.appContext.getExternalFilesDir(logDir).getPath() + File.separator + dateText + ".txt";
            File exportFile = new File(dName);
            // FileWriter without append truncates the file, so each call replaces the minute's
            // file with the whole of logBuffer, including lines written to files from earlier
            // minutes.
            writer = new BufferedWriter(new FileWriter( exportFile));
            writer.write(logBuffer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                writer.close();
            } catch (Exception e) {}
        }
    }

    // Чтение строки бэкапа из файла выбранного блока
    static String readBackup(String countText){
        // The directory is chosen as in deleteBackup. The checks run in a fixed order and each
        // one overwrites currentDir, so the last set flag wins.
        String foundGuvNumber = "";
        // br is opened only when the file exists, so the finally block closes it only when it is
        // non-null.
        BufferedReader br = null;
        try {
            // Проверяем настройки выбора диагностируемого устройства
            // для определения директории поиска файла бэкапа данных
            // По умолчанию выбрана директория (../Backup/)
            currentDir = backupDir;
            // Если блок BCM, меняем директорию, так как и бэкап данные искать здесь-же
            if (bcmSelected | bcmAltSelected) {
                currentDir = backupBcmDir;
            }
            // То же и для остальных блоков
            if (ipcSelected) {
                currentDir = backupIpcDir;
            }
            if (sync3De00Selected) {
                currentDir = backupSync3De00Dir;
            }
            if (sync3De01Selected) {
                currentDir = backupSync3De01Dir;
            }
            if (sync3De02Selected) {
                currentDir = backupSync3De02Dir;
            }
            if (sync3De03Selected) {
                currentDir = backupSync3De03Dir;
            }
            if (sync2De00Selected) {
                currentDir = backupSync2De00Dir;
            }
            if (sync2De01Selected) {
                currentDir = backupSync2De01Dir;
            }
            if (sync2De03Selected) {
                currentDir = backupSync2De03Dir;
            }
            // Получаем полный путь к файлу
            String dName = MainActivity.appContext.getExternalFilesDir(currentDir).getPath() + File.separator + countText;
            // создаем объект нового файла
            File importFile = new File(dName);
            // A missing file skips the read, and the method returns "".
            if (importFile.exists()) {
                br = new BufferedReader(new FileReader(importFile));
                String line;
                // читаем построчно пока не дойдем до конца
                while ((line = br.readLine()) != null) {
                    // Сравниваем длину строки
                    if (line.length() == 1024) {
                        // если строка совпадает с длиной строки hex образца, запоминаем ее
                        foundGuvNumber = line;
                    }
                    // Если выбран BCM модуль, то проверяем другую длину строки
                    if (line.length() == 104 & bcmSelected) foundGuvNumber = line;
                    // То же и для остальных модулей
                    if (line.length() == 48 & ipcSelected) foundGuvNumber = line;
                    // The accepted lengths are 1024 characters for any module, or the module's own
                    // length: 104 for BCM, 48 for IPC, 20 for De00, 24 for De01, 10 for De02 and
                    // 14 for De03. The SYNC2 and SYNC3 variants share the lengths 20, 24 and 14.
                    if (line.length() == 20 & sync3De00Selected) foundGuvNumber = line;
                    if (line.length() == 24 & sync3De01Selected) foundGuvNumber = line;
                    if (line.length() == 10 & sync3De02Selected) foundGuvNumber = line;
                    if (line.length() == 14 & sync3De03Selected) foundGuvNumber = line;
                    if (line.length() == 20 & sync2De00Selected) foundGuvNumber = line;
                    if (line.length() == 24 & sync2De01Selected) foundGuvNumber = line;
                    // No loop breaks early, so every line is checked and a later matching line
                    // replaces an earlier one.
                    if (sync2De03Selected & (line.length() == 14)) foundGuvNumber = line;
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (br != null) br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Returns the last line in the file whose length fits the rules above. It returns "" when
        // the file is missing, unreadable or has no such line.
        return foundGuvNumber;
    }

    // Подгоняем высоту списка под суммарную высоту его элементов
    public static void fitListViewHeight(ListView listView) {
        // A list without an adapter is left at its current height.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // The list's width, packed as a MeasureSpec in UNSPECIFIED mode, is used to measure every
        // row.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        // Every row is built and measured, not only those on screen, so the cost grows with the
        // adapter's item count.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as convertView, so the adapter can reuse one
            // View object. That works because each row is measured and its height added before the
            // next getView call.
            view = listAdapter.getView(i, view, listView);
            // Layout params are set only on the first view. Later rows may be that same reused
            // view, which already has them.
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Unspecified height lets each row report its full content height, with no limit from
            // the list's current size.
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        // Example: 3 rows of 100 px with a 2 px divider give 300 + 28 + 2 × 2 = 332. The fixed 28
        // is added on top of the rows and dividers.
        layoutParams.height = totalHeight + 28 + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(layoutParams);
        // requestLayout asks for a new layout pass so the new height takes effect.
        listView.requestLayout();
    }

    // Запись файла бэкапа выбранного блока
    static void storeSyncData(String hexText)
    {
        // The file is named yyyyMMdd_HHmmss.txt, so two backups to the same folder within one
        // second go to the same file. Since FileWriter truncates, the second replaces the first.
        // As in the read and delete paths, bcmAltSelected also selects the BCM folder here.
        BufferedWriter br = null;
        // br stays null if anything fails before the writer is opened. The finally block's close
        // then throws NullPointerException, which its empty catch swallows.
        try {
            // формируем имя файла из текущей временной метки
            SimpleDateFormat currentDate = new SimpleDateFormat("yyyyMMdd_HHmmss");
            Date todayDate = Calendar.getInstance().getTime();
            String dateText = currentDate.format(todayDate);
            // получаем текущую директорию для сохранения файла
            // по умолчанию (../Backup/)
            currentDir = backupDir;
            // Если блок BCM, меняем директорию, так как и бэкап данные искать здесь-же
            if (bcmSelected | bcmAltSelected) {
                // The folder chosen here uses the same flags and the same last-flag-wins order as
                // deleteBackup and readBackup. A file written while one selection is set can only
                // be found again under that same selection.
                currentDir = backupBcmDir;
            }
            // То же и для остальных блоков
            if (ipcSelected) {
                currentDir = backupIpcDir;
            }
            if (sync3De00Selected) {
                currentDir = backupSync3De00Dir;
            }
            if (sync3De01Selected) {
                currentDir = backupSync3De01Dir;
            }
            if (sync3De02Selected) {
                currentDir = backupSync3De02Dir;
            }
            if (sync3De03Selected) {
                currentDir = backupSync3De03Dir;
            }
            if (sync2De00Selected) {
                currentDir = backupSync2De00Dir;
            }
            if (sync2De01Selected) {
                currentDir = backupSync2De01Dir;
            }
            if (sync2De03Selected) {
                currentDir = backupSync2De03Dir;
            }
            // создаем папку, если ее нет
            String dName = MainActivity.appContext.getExternalFilesDir(currentDir).getPath();
            File folder = new File(dName);
            // mkdirs returns false when the folder already exists or can't be made. Its result is
            // ignored, and a real failure shows up only when the FileWriter below throws.
            folder.mkdirs();
            dName = MainActivity.appContext.getExternalFilesDir(currentDir).getPath() + File.separator + dateText +".txt";
            File exportFile = new File(dName);

            // The FileWriter creates the file or truncates an existing one with the same timestamp
            // name. hexText is written as it is, with no line break added.
            br = new BufferedWriter(new FileWriter(exportFile));
            // пишем в файл
            br.write(hexText);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing flushes the buffered text to the file. If close fails or br is null, the
                // exception is dropped, so the caller can't tell whether the backup was saved.
                br.close();
            } catch (Exception e) {}
        }
    }
}
