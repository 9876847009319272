/*
 * Writes info-level messages to the Android log under one fixed tag, but only while the debug flag
 * is set.
 */
package com.lanvitro.giroffo.util;

import android.util.Log;

public class LogUtils {
    private static boolean isDebug = false;
    private static String tag = "whiteApp" ;
    public static void LogI(String msg){
        if(isDebug){
            Log.i(tag,msg);
        }
    }
}
