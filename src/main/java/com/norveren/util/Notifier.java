/*
 * Shows a short toast; call it on a thread that has a Looper.
 */
package com.norveren.util;

import android.content.Context;
import android.widget.Toast;

public class Notifier {

    public static void showShortMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
