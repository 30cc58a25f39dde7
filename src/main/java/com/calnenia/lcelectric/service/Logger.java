/*
 * Thin wrappers over Android's Log at each level that log only when the compile-time flag is on
 * and the message is non-null; with the flag set to false, every call returns without writing
 * anything.
 */
package com.calnenia.lcelectric.service;

import android.util.Log;

public class Logger {
    /**
     * Every wrapper checks this flag first, so switching it to true turns on all five levels
     * together.
     */
    private static final boolean LOG_ENABLE = false;

    public static void v(String tag, String msg) {
        if(LOG_ENABLE && msg!=null) {
            Log.v(tag, msg);
        }
    }
    public static void d(String tag, String msg) {
        if(LOG_ENABLE && msg!=null) {
            Log.d(tag, msg);
        }
    }
    public static void i(String tag, String msg) {
        if(LOG_ENABLE && msg!=null) {
            Log.i(tag, msg);
        }
    }
    public static void w(String tag, String msg) {
        if(LOG_ENABLE && msg!=null) {
            Log.w(tag, msg);
        }
    }
    public static void e(String tag, String msg) {
        if(LOG_ENABLE && msg!=null) {
            Log.e(tag, msg);
        }
    }
}
