/*
 * init keeps the given context in a static field; a later call to init replaces it.
 */
package com.norveren.util;

import android.content.Context;

/**
 * Holds the application context handed over at start.
 */
public class ContextUtils {
    private static Context context;

    public static void init(Context context) {
        ContextUtils.context = context;
    }
}
