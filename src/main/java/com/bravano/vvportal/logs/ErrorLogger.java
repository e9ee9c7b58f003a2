/*
 * Logs a throwable to Android's error log under one fixed tag, with its message and stack trace.
 */
package com.bravano.vvportal.logs;

import android.util.Log;

public final class ErrorLogger {
    private static final String TAG = "ErrorLogger";

    private ErrorLogger() {
    }

    public static void log(Throwable throwable) {
        Log.e(TAG, throwable.getMessage(), throwable);
    }
}
