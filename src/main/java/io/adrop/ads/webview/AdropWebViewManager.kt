/*
 * A process-wide registry that keeps preloaded ad WebViews alive between loading and display.
 * preloadWebView stores the view and starts loading it, getWebView lets a screen pick it up, and
 * destroy detaches and releases it.
 */
package io.adrop.ads.webview

import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Holds each ad's preloaded WebView by ad id, on the main thread, until the ad is destroyed.
 */
internal object AdropWebViewManager {
    private val webViews = HashMap<String, WebView>()

    /**
     * Loads the creative into the WebView; onLoaded runs once, when the page has finished.
     */
    fun preloadWebView(adId: String, webView: WebView, creative: String, onLoaded: () -> Unit) {
        // The view is stored before loading starts, so getWebView finds it even while the page is
        // still loading.
        webViews[adId] = webView
        webView.webViewClient = object : WebViewClient() {
            private var loaded = false

            override fun onPageFinished(view: WebView?, url: String?) {
                // onPageFinished can fire more than once for a single load, so the per-client flag
                // limits onLoaded to one call.
                if (loaded) return
                loaded = true
                onLoaded()
            }
        }
        webView.loadDataWithBaseURL(null, creative, "text/html", "UTF-8", null)
    }

    fun getWebView(adId: String): WebView? = webViews[adId]

    fun destroy(adId: String) {
        // remove returns null for an unknown id, so a repeated destroy does nothing. The view
        // leaves its parent before it is destroyed.
        webViews.remove(adId)?.apply {
            (parent as? ViewGroup)?.removeView(this)
            destroy()
        }
    }
}
