/*
 * Forwards keyboard hiding to Utils.hideSoftKeyboard, so both entry points behave the same.
 */
package com.calraro.Utils;

import android.app.Activity;

/**
 * Soft keyboard helpers.
 */
public class KeyboardUtility {

    /**
     * Hides the soft keyboard of the view that has focus in activity, if any.
     */
    public static void hideSoftKeyboard(Activity activity) {
        Utils.hideSoftKeyboard(activity);
    }
}
