package ru.tornevex.ffconfig3lite;

/**
 * Takes each reply frame instead of the per-module decoders while AppState.frameParserEnabled is
 * set, and writes it to the log.
 */
public class FrameParser extends Thread {

    String frame;

    public FrameParser(String frame) {
        this.frame = frame;
    }

    @Override
    public void run() {
        AppState.log(frame);
    }
}
