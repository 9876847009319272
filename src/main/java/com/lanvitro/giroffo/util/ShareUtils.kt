/*
 * Shares a plain-text string from an Activity through the system send chooser.
 */
package com.lanvitro.giroffo.util

import android.app.Activity
import android.content.Intent

class ShareUtils {
    companion object {
        fun share(act: Activity,txt:String){
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, txt)
            intent.type = "text/plain"
            // createChooser shows the app picker each time instead of a saved default app.
            act.startActivity(Intent.createChooser(intent, "分享到"))
        }
    }
}
