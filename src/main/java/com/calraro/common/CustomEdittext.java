/*
 * Lets a screen react when Back dismisses the keyboard from this field: the setter stores the
 * listener and onKeyPreIme calls it, otherwise keeping EditText's normal key handling.
 */
package com.calraro.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that tells its listener when Back closes the soft keyboard.
 */
public class CustomEdittext extends EditText {

    public interface KeyBoardHide {
        void onKeyboardHide();
    }

    /**
     * Null until set; with no listener, Back behaves as in a plain EditText.
     */
    private KeyBoardHide keyBoardHideListner;

    public CustomEdittext(Context context) {
        super(context);
    }

    public CustomEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyBoardHideListner(KeyBoardHide keyBoardHideListner) {
        this.keyBoardHideListner = keyBoardHideListner;
    }

    /**
     * Back reaches here before the IME closes; the listener is told once, when the key goes up.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && keyBoardHideListner != null) {
            keyBoardHideListner.onKeyboardHide();
        }
        // The super result is returned unchanged, so the listener only observes the key and never
        // consumes it, and the IME still closes.
        return super.onKeyPreIme(keyCode, event);
    }
}
