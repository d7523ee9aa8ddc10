/*
 * Passes tag and message straight to android.util.Log at debug, info, warn or error level; every
 * level except info also takes a Throwable whose stack trace is logged with the message.
 */
package cn.jiguang.commons.log;

import android.util.Log;

/**
 * Tag and message logging over android.util.Log.
 */
public final class Logger {

    /**
     * Private, so the class is never instantiated.
     */
    private Logger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
