/*
 * Thin wrappers over android.util.Log: a fixed tag for errors, and printers with their own tag for
 * info lines.
 */
package com.norveren.log;

import android.util.Log;

/**
 * Error lines go under one tag; tag(..) gives a logger for info lines under a tag of its own.
 */
public class LogUtils {
    private static final String TAG = "norveren";

    public static Printer tag(String tag) {
        return new Printer(tag);
    }

    public static void e(Throwable throwable) {
        // The full stack trace, causes included, goes into one log entry.
        Log.e(TAG, Log.getStackTraceString(throwable));
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String format, Object... args) {
        // Formats with the default locale.
        Log.e(TAG, String.format(format, args));
    }

    public static class Printer {
        private final String tag;

        Printer(String tag) {
            this.tag = tag;
        }

        public void i(Object message) {
            // valueOf turns a null message into the text "null".
            Log.i(tag, String.valueOf(message));
        }
    }
}
