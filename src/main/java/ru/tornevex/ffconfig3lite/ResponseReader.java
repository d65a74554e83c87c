/*
 * Logs a non-empty reply on its own thread. When the reply contains the adapter's identifier, it
 * marks the adapter as found, keeps the whole reply as firmwareVersion, and moves
 * ElmBaudRateScanner.baudIndex past the last baud rate.
 */
package ru.tornevex.ffconfig3lite;

class ResponseReader extends Thread {

    private String response;

    public ResponseReader(String response){
        this.response = response;
    }

    @Override
    public void run() {

        if(response.length()!=0) {
            System.out.println("<=" + response);
        }
        // проверить есть ли в ответе строка с ELM
        if(response.contains("ELM327")) {
            AppState.elmDetected=true;
            AppState.firmwareVersion=response;
            ElmBaudRateScanner.baudIndex=ElmBaudRateScanner.baudRates.length;
        }
    }
}
