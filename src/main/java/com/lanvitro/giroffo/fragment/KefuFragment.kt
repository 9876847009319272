/*
 * A screen that shows a bundled about page. It is an activity, not a fragment, and UserFragment
 * starts it with an Intent. A back view closes it.
 */
package com.lanvitro.giroffo.fragment

import android.graphics.Color
import android.os.Build
import android.support.annotation.RequiresApi
import android.webkit.WebView

import com.lanvitro.giroffo.R
import com.lanvitro.giroffo.activity.base.BaseActivity

import kotlinx.android.synthetic.main.act_kefu_tv.*

class KefuFragment : BaseActivity() {
    var back: UserInfoBackListener ?= null

    override fun initData() {
        // Runs JavaScript in the bundled about.html asset and shows it on a fully transparent
        // background.
        var webView : WebView = findViewById(R.id.webView_tv)
        webView.settings.javaScriptEnabled = true
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.getBackground().setAlpha(0)
        webView.loadUrl("file:///android_asset/about.html")
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    override fun initUI() {
        setContentView(R.layout.act_kefu_tv)
        // Focus starts on the back view, so key navigation can close the screen at once.
        view_back.requestFocus()
        view_back.setOnClickListener {   finish()  }
    }

    override fun onResume() {
        super.onResume()
    }
}
