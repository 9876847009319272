/*
 * Shows a web page whose address comes from the starting intent under "url", with a back control
 * that closes the activity. BaseActivity calls initUI first to set the layout, then initData loads
 * the page, sets up the WebView, and installs a client that keeps web links in this view and
 * closes the screen on any other link.
 */
package com.lanvitro.giroffo.activity

import android.util.Patterns
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lanvitro.giroffo.R
import com.lanvitro.giroffo.activity.base.BaseActivity
import kotlinx.android.synthetic.main.act_web.*

class WhiteWebActivity : BaseActivity() {
    override fun initData() {
        val bundle = intent.extras
        // The intent must carry extras. With none, the !! throws and the activity crashes during
        // onCreate.
        val url = bundle!!.getString("url")
        webview.loadUrl(url)
        val webSettings = webview.settings
        webSettings.javaScriptEnabled = true
        webSettings.setNeedInitialFocus(true)
        webSettings.builtInZoomControls = true
        webSettings.setSupportZoom(true)
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.saveFormData = true
        webSettings.blockNetworkImage = false
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT)
        webSettings.useWideViewPort = true
        // This replaces the NARROW_COLUMNS value set above, so SINGLE_COLUMN is the layout that
        // applies.
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.loadWithOverviewMode = true

        webview.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Anything that is not a web URL closes the page instead of being loaded
                if (!Patterns.WEB_URL.matcher(url).matches()) {
                    finish()
                } else
                    webview.loadUrl(url)
                // Returning true tells the WebView the link was handled here, so it never
                // navigates on its own.
                return true
            }
        }
    }

    override fun initUI() {
        setContentView(R.layout.act_web)
        tv_back.visibility = View.VISIBLE
        tv_back.setOnClickListener {
            finish()
        }
    }
}
