package ru.tornevex.ffconfig3lite;

/**
 * STN variant of ResponseReader, for BaudRateScanner: the STI reply gives the firmware and ends
 * the scan, the STSN reply (digits only) the serial number.
 */
class ReplyReader extends Thread {

    private String response;

    public ReplyReader(String response) {
        this.response = response;
    }

    @Override
    public void run() {
        if (response.length() != 0) {
            System.out.println("<=" + response);
        }
        // STI answers e.g. "STN1110 v4.2.0".
        if (response.startsWith("STN")) {
            AppState.elmDetected = true;
            AppState.firmwareVersion = response;
            // BaudRateSetter's check comes here too, with no scan run.
            if (BaudRateScanner.baudRates != null) {
                BaudRateScanner.baudIndex = BaudRateScanner.baudRates.length;
            }
        } else if (AppState.elmDetected & response.matches("[0-9A-F]+")) {
            AppState.serialNumber = response;
            AppState.sendComplete = true;
            // The scan may have ended before this last reply: show the result now.
            MainActivity.uiHandler.post(new UiStepRunnable(21));
        }
    }
}
