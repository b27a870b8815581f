/*
 * Thin wrappers over android.util.Log. Each method forwards to one log level, with either the
 * caller's tag or the fixed TAG. Several pairs do the same thing under different names: error(tag,
 * msg) and logError, debug(tag, msg) and logDebug, error(msg) and printError.
 */
package com.cyvenor.common;

import android.util.Log;

/**
 * The SDK's log. Messages without a tag go under "Cyvenor".
 */
public final class SdkLog {

    private static final String TAG = "Cyvenor";

    public static void log(String tag, String msg) {
        // log writes at info level, not debug.
        Log.i(tag, msg);
    }

    public static void log(String tag, String msg, Throwable e) {
        Log.i(tag, msg, e);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable e) {
        Log.d(tag, msg, e);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * Takes Exception rather than Throwable, unlike the other overloads.
     */
    public static void logException(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void printError(String msg) {
        Log.e(TAG, msg);
    }
}
