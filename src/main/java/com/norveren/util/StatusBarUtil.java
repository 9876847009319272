/*
 * Sets a window's status bar to a colour darkened by an alpha amount.
 */
package com.norveren.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.WindowManager;

public class StatusBarUtil {

    /**
     * Colours the status bar; alpha (0-255) darkens the colour toward black, 0 keeps it as is.
     */
    public static void setColor(Activity activity, int color, int alpha) {
        // alpha 51 gives keep 0.8, so rgb(200, 100, 50) becomes (160, 80, 40); the + 0.5 rounds
        // each channel.
        float keep = 1 - alpha / 255f;
        int shaded = Color.rgb((int) (Color.red(color) * keep + 0.5), (int) (Color.green(color) * keep + 0.5),
                (int) (Color.blue(color) * keep + 0.5));
        // setStatusBarColor only takes effect when system bar backgrounds are drawn and
        // translucent status is off.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().setStatusBarColor(shaded);
    }
}
