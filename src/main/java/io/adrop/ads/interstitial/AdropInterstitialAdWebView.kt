/*
 * A web view that exposes itself to the page as a JavaScript bridge and relays the page's click
 * and close requests to listeners set by the screen.
 */
package io.adrop.ads.interstitial

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebView

/**
 * The WebView an interstitial creative is preloaded in. The page asks for a click (with the URL to
 * open) or a close through the "Android" object, `Android.click(url)` and `Android.close()`; the
 * requests reach the listeners the screen sets, on the main thread.
 */
@SuppressLint("SetJavaScriptEnabled")
internal class AdropInterstitialAdWebView(context: Context) : WebView(context) {
    private var onClickRequested: ((String?) -> Unit)? = null
    private var onCloseRequested: (() -> Unit)? = null

    init {
        settings.javaScriptEnabled = true
        // The view itself is the bridge; only its methods marked @JavascriptInterface can be
        // called from the page.
        addJavascriptInterface(this, "Android")
    }

    fun setOnClickRequestedListener(listener: (String?) -> Unit) {
        // A later call replaces the earlier listener, and requests made before any listener is set
        // are dropped.
        onClickRequested = listener
    }

    fun setOnCloseRequestedListener(listener: () -> Unit) {
        onCloseRequested = listener
    }

    // The page calls these on a background thread.
    @JavascriptInterface
    fun click(url: String?) {
        // post moves the call onto the view's UI thread; the listener is read when the runnable
        // runs, not when the page calls.
        post { onClickRequested?.invoke(url) }
    }

    @JavascriptInterface
    fun close() {
        post { onCloseRequested?.invoke() }
    }
}
