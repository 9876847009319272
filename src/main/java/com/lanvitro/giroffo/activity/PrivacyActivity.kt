/*
 * Shows the bundled privacy.html asset in a WebView over the screen's own background, with a back
 * button that closes the screen.
 */
package com.lanvitro.giroffo.activity

import android.graphics.Color
import android.webkit.WebView
import com.lanvitro.giroffo.R
import com.lanvitro.giroffo.activity.base.BaseActivity
import kotlinx.android.synthetic.main.act_privacy.*

class PrivacyActivity : BaseActivity() {


    override fun initData() {
        view_back.setOnClickListener {
            finish()
        }
        var web = findViewById<WebView>(R.id.webV)
        // JavaScript is enabled before loading, so scripts in the page run.
        web.getSettings().setJavaScriptEnabled(true)
        // The transparent colour and zero background alpha let the layout behind the WebView show
        // through.
        web.setBackgroundColor(Color.TRANSPARENT);
        web.getBackground().setAlpha(0);
        web.loadUrl("file:///android_asset/privacy.html")
    }

    override fun initUI() {
        setContentView(R.layout.act_privacy)
    }
}
