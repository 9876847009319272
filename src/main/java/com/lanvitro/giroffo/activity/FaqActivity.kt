/*
 * Shows a web page in a WebView. initUI sets the layout and wires the back icon; initData then
 * configures the WebView and loads a page chosen by the saved language code. The path appended to
 * HttpConstant.releaseUrl depends on LanguageHelper's code, and the client objects are attached
 * after loadUrl has been called. The back listener holds the activity weakly and only finishes it.
 */
package com.lanvitro.giroffo.activity

import android.graphics.Color
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import com.umeng.analytics.MobclickAgent
import com.lanvitro.giroffo.R
import com.lanvitro.giroffo.activity.base.BaseActivity
import com.lanvitro.giroffo.fragment.BackListener
import com.lanvitro.giroffo.net.HttpConstant
import com.lanvitro.giroffo.util.LanguageHelper
import java.lang.ref.WeakReference

/**
 * 客服
 */
class FaqActivity : BaseActivity() {

    var back: BackListener? = null

    override fun initData() {
        val webView: WebView = findViewById<WebView>(R.id.web_view)
        val settings = webView.settings
        // JavaScript is enabled so that scripts on the loaded page run.
        settings.javaScriptEnabled = true

        // background is invisible
        webView.setBackgroundColor(Color.TRANSPARENT)
        // The alpha of the background drawable is cleared in addition to the colour.
        webView.background.alpha = 0

        settings.setSupportZoom(true)
        settings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NARROW_COLUMNS)
        settings.useWideViewPort = true
        // A wide viewport combined with overview mode lays the page out at its own width, then
        // zooms out so that the full width fits the screen.
        settings.loadWithOverviewMode = true
        settings.saveFormData = true
        settings.blockNetworkImage = false
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.useWideViewPort = true
        val language = LanguageHelper().getLanguage(this)
        // Only "zh-CN" and "zh-FT" map to a page path; any other code gives an empty path, so the
        // bare releaseUrl is loaded.
        val protocol: String = when (language) {
            "zh-CN" -> "tv-about/about"
            "zh-FT" -> "tv-about/about-tw"
            else -> ""
        }
        val url = HttpConstant.releaseUrl + protocol
        webView.loadUrl(url)
        webView.webViewClient = FaqWebViewClient(this, webView, url, language)
        webView.webChromeClient = WebChromeHandler(this)
    }

    private class FaqWebViewClient(activity: FaqActivity, webView: WebView, url: String, language: String) : WebViewClient()

    private class WebChromeHandler(activity: FaqActivity) : WebChromeClient()

    private class FaqBackClickListener(activity: FaqActivity) : View.OnClickListener {

        private val wrActivity: WeakReference<FaqActivity> = WeakReference<FaqActivity>(activity)

        override fun onClick(view: View) {
            val activity = wrActivity.get() ?: return
            // BackListener has only onUpdate, so a back click finishes the screen.
            activity.finish()
        }
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("FaqActivity")
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        // Umeng analytics: onPageStart here pairs with onPageEnd under the same name in onPause.
        MobclickAgent.onPageStart("FaqActivity")
        MobclickAgent.onResume(this)
    }

    override fun initUI() {
        setContentView(R.layout.act_kefu_tv)
        // Focus starts on the back icon, which receives its click listener right here.
        val backView = findViewById<ImageView>(R.id.view_back)
        backView.requestFocus()
        backView.setOnClickListener(FaqBackClickListener(this))
    }
}
