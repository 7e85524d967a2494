/*
 * Thin wrapper writing info, error and warn messages to the Android Log under one fixed tag; debug
 * calls produce nothing.
 */
package app.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "Bootstrap";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void debug(String msg) {
        // Debug output is disabled.
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }
}
