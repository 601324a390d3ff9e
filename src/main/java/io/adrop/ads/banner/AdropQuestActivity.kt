/*
 * Shows a single full-screen web view that loads one URL taken from the intent; UrlUtils.openInApp
 * starts this screen.
 */
package io.adrop.ads.banner

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the page named by the ADROP_QUEST_DESTINATION_URL extra; links open in the same view.
 */
class AdropQuestActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // A plain WebViewClient keeps link navigation inside this view instead of handing it off
        // to another app.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        // Without the extra, the view stays blank.
        intent.getStringExtra("ADROP_QUEST_DESTINATION_URL")?.let { webView.loadUrl(it) }
    }
}
