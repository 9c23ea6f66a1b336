/*
 * Working replacement for SimpleCropView's logger: writes to logcat.
 */
package com.isseiaoki.simplecropview.util;

import android.util.Log;

public class Logger {

    public static void i(String message) {
        Log.i("SimpleCropView", message);
    }
}
