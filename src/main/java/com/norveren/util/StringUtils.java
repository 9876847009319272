/*
 * Formats end times and checks text for the characters listed in RISK_CHARS.
 */
package com.norveren.util;

public class StringUtils {
    private static final String RISK_CHARS = "<>'\"&;%()+\\/";

    /**
     * An end time in milliseconds as local "yyyy-MM-dd HH:mm", as TimeUtil.formatTime writes it.
     */
    public static String parseEndTime(long millis) {
        return TimeUtil.formatTime(millis);
    }

    /**
     * True when text holds a character that could carry script or markup: < > ' " & ; % ( ) + \ /
     */
    public static boolean hasCrossScriptRisk(String text) {
        for (int i = 0; i < text.length(); i++) {
            // Stops at the first listed character: "O<1>" returns true at '<'. Empty text returns
            // false.
            if (RISK_CHARS.indexOf(text.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }
}
