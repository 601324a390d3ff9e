/*
 * A WebView subclass that lets a preloaded rewarded creative call into native code. The page's
 * bridge calls are forwarded to optional callbacks that the hosting screen registers. Native code
 * pushes the countdown back into the page by evaluating script.
 */
package io.adrop.ads.rewardedAd

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.webkit.JavascriptInterface
import android.webkit.WebView

/**
 * The WebView a rewarded creative is preloaded in. The page asks through the JavaScript object
 * AdropRewardedAd: requestClick(url), requestClose(), requestReward(type, amount) and
 * requestMute(isMute); each request goes to the listener the screen has set. The calls arrive on
 * the WebView's bridge thread.
 */
@SuppressLint("SetJavaScriptEnabled")
internal class AdropRewardedAdWebView(context: Context) : WebView(context) {
    /**
     * Each callback stays null until its setter runs, and the safe calls in Bridge silently drop a
     * page request that arrives before then.
     */
    private var onClickRequested: ((String?) -> Unit)? = null
    private var onCloseRequested: (() -> Unit)? = null
    private var onRewardRequested: ((Int, Int) -> Unit)? = null
    private var onMuteRequested: ((Boolean) -> Unit)? = null

    init {
        // Script must be on before any page loads; without it neither the bridge object nor
        // updateRemainTime can run.
        settings.javaScriptEnabled = true
        // Lets the creative's video start playing without a tap.
        settings.mediaPlaybackRequiresUserGesture = false
        // Transparent, so whatever lies behind shows through wherever the creative draws nothing.
        setBackgroundColor(Color.TRANSPARENT)
        addJavascriptInterface(Bridge(), "AdropRewardedAd")
    }

    fun setOnClickRequestedListener(listener: (String?) -> Unit) { onClickRequested = listener }

    fun setOnCloseRequestedListener(listener: () -> Unit) { onCloseRequested = listener }

    fun setOnRewardRequestedListener(listener: (Int, Int) -> Unit) { onRewardRequested = listener }

    fun setOnMuteRequestedListener(listener: (Boolean) -> Unit) { onMuteRequested = listener }

    /** Hands the seconds left in the video to the page's updateRemainTime(seconds), if it has one. */
    fun updateRemainTime(seconds: Long) {
        // The typeof guard turns this into a no-op on pages that define no updateRemainTime,
        // rather than a script error; the result callback is null because nothing reads the value.
        evaluateJavascript("typeof updateRemainTime === 'function' && updateRemainTime($seconds)", null)
    }

    inner class Bridge {
        @JavascriptInterface
        fun requestClick(url: String?) { onClickRequested?.invoke(url) }

        @JavascriptInterface
        fun requestClose() { onCloseRequested?.invoke() }

        @JavascriptInterface
        fun requestReward(type: Int, amount: Int) { onRewardRequested?.invoke(type, amount) }

        @JavascriptInterface
        fun requestMute(isMute: Boolean) { onMuteRequested?.invoke(isMute) }
    }
}
