package com.ralvero.carbracket.util;

import android.util.Log;

/**
 * Static logging helpers over android.util.Log; ex logs a caught throwable with its stack trace.
 */
public class LoggerUtil {

    private static final String TAG = "carbracket";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void ex(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
