package com.calraro.view;

import android.app.Activity;

/**
 * Empty; only its simple name is used, as UsageService's log tag.
 */
public class TestActivity extends Activity {
}
