/*
 * Runnable that sets DidFragment.valueInput to the stored text when kind is 0; any other kind does
 * nothing.
 */
package ru.tornevex.ffconfig3lite;

public class UiTextUpdater implements Runnable{
    int kind;
    String text;

    public UiTextUpdater(int kind, String text){
        this.kind = kind;
        this.text = text;
    }
    @Override
    public void run() {
        switch (kind){
            case (0):{
                DidFragment.valueInput.setText(text);
                break;
            }
        }
    }
}
