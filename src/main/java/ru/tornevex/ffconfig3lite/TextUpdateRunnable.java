/*
 * For target 0 only, copies AppState.bcmData into BcmFragment.configEdit; other targets do
 * nothing.
 */
package ru.tornevex.ffconfig3lite;

public class TextUpdateRunnable implements Runnable {

    int target;

    public TextUpdateRunnable(int target) {
        this.target = target;
    }

    @Override
    public void run() {

        if (target == 0) BcmFragment.configEdit.setText(AppState.bcmData);
    }
}
