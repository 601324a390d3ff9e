/*
 * Drives one interstitial ad from request to screen. It requests the ad through the API, preloads
 * the creative in a web view held by AdropWebViewManager under the ad's id, and starts
 * AdropInterstitialAdActivity. It then turns the screen's results into tracking calls and listener
 * callbacks. The caller runs tryAd and loadAd, and calls open once the ad has been received; open
 * passes this receiver and the ad id so the screen can find the preloaded view. Every listener
 * call goes through reportMetric, which queues it on the executor.
 */
package io.adrop.ads.interstitial

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import io.adrop.adrop_ads.graphql.RequestAdQuery
import io.adrop.ads.AdropInternal
import io.adrop.ads.helper.UrlUtils
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.AdropMetricCode
import io.adrop.ads.webview.AdropWebViewManager
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/**
 * A ResultReceiver bound to the main looper: the screen's actions come back through
 * onReceiveResult on the main thread. It holds the context and the ad only weakly.
 */
internal class AdropInterstitialAdImpl(
    internal val contextRef: WeakReference<Context?>,
    internal val unitId: String,
    internal val interstitialAdRef: WeakReference<AdropInterstitialAd>,
) : ResultReceiver(Handler(Looper.getMainLooper())) {
    /**
     * Set on the main thread once the request returns an ad. open and onReceiveResult read its id,
     * and actions that arrive while it is null are dropped.
     */
    internal var requestAd: RequestAdQuery.RequestAd? = null
    /**
     * loadAd only clears this, when the load ends either with or without an ad.
     */
    internal var isLoading: Boolean = false
    internal var isShown: Boolean = false
    /**
     * Latches after the first click, so later taps still open the URL but report nothing.
     */
    private var clicked: Boolean = false

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        // Only result code 1002 carries actions; any other code is ignored.
        if (resultCode != 1002) return
        // Without a loaded ad there is no transaction id to track against, so the action is
        // dropped.
        val txId = requestAd?.id ?: return
        val adrop = AdropInternal.getInstance()
        // A null bundle matches no branch, and so does a missing action key, because getInt
        // returns 0 for it.
        when (resultData?.getInt("Adrop_Interstitial_Action")) {
            2000 -> {
                // Tracking runs on the IO scope while the listener call is queued on the main
                // thread, so the two are not ordered against each other.
                adrop.scope.launch { adrop.api().trackImpression(unitId, txId) }
                reportMetric(AdropMetricCode.AD_IMPR)
            }
            2001 -> {
                // Every click opens the page's URL (the ad's destination when it names none); the
                // click is reported once.
                val url = resultData.getString("Adrop_Interstitial_Open_Url") ?: requestAd?.destinationURL ?: ""
                contextRef.get()?.let { UrlUtils.open(it, url) }
                if (clicked) return
                clicked = true
                adrop.scope.launch { adrop.api().trackClick(unitId, txId) }
                reportMetric(AdropMetricCode.AD_CLICK)
            }
            // CLOSE, OPEN and OPEN_INVALID only reach the listener; nothing is tracked for them.
            2002 -> reportMetric(AdropMetricCode.CLOSE)
            2003 -> reportMetric(AdropMetricCode.OPEN)
            2004 -> reportMetric(AdropMetricCode.OPEN_INVALID)
        }
    }

    /**
     * Reports the load attempt for the unit, whether or not loading then goes ahead.
     */
    internal suspend fun tryAd() {
        AdropInternal.getInstance().api().reportMetric(AdropMetricCode.TRY_AD, unitId, null)
    }

    /**
     * Requests the unit's ad and preloads its creative on the executor; the ad counts as received
     * once the page has loaded. No ad (or a failed request) ends the load with the failure.
     */
    internal suspend fun loadAd() {
        val adrop = AdropInternal.getInstance()
        val response = adrop.api().requestAd(unitId, "")
        val ad = response.apolloResponse?.data?.requestAd
        // A response that carries an ad together with an error code still counts as a failure.
        if (ad == null || response.errorCode != null) {
            isLoading = false
            // errorCode is null when the call worked but returned no ad; the listener then gets
            // ERROR_CODE_AD_NO_FILL.
            reportMetric(AdropMetricCode.INVALID, response.errorCode)
            return
        }
        // A WebView must be created and used on the main thread, so the rest of the load moves to
        // the executor.
        adrop.executor.execute {
            requestAd = ad
            contextRef.get()?.let { context ->
                AdropWebViewManager.preloadWebView(ad.id, AdropInterstitialAdWebView(context), ad.creative ?: "") {
                    // Runs when preloadWebView calls back, and reaches the listener as
                    // onAdReceived.
                    isLoading = false
                    reportMetric(AdropMetricCode.IMPR)
                }
            }
        }
    }

    /**
     * Starts the screen with this receiver and the ad's id, under which its web view is held.
     */
    fun open(activity: Activity) {
        Intent(activity, AdropInterstitialAdActivity::class.java).apply {
            // ResultReceiver is Parcelable, so it travels in the intent, and the screen's results
            // arrive back at this same object in-process.
            putExtra("interstitial_result_receiver", this@AdropInterstitialAdImpl)
            putExtra("interstitial_unit_id", unitId)
            putExtra("interstitial_tx_id", requestAd?.id)
            activity.startActivity(this)
        }
    }

    /**
     * Lets callers report a failure, such as INVALID or OPEN_INVALID with its code, through the
     * same listener mapping.
     */
    internal fun handleError(metricCode: AdropMetricCode, errorCode: AdropErrorCode?) = reportMetric(metricCode, errorCode)

    /**
     * Listener callbacks run on the executor; they do nothing once the ad has been collected. A
     * failure without an error code reads as no fill (load) or an internal error (show).
     */
    private fun reportMetric(metricCode: AdropMetricCode, errorCode: AdropErrorCode? = null) {
        // The call is queued even when made from the main thread, so a listener never runs inside
        // the caller's stack.
        AdropInternal.getInstance().executor.execute {
            val ad = interstitialAdRef.get() ?: return@execute
            val listener = ad.interstitialAdListener ?: return@execute
            // IMPR, not VALID, means received here; TRY_AD, VALID and the popup codes fall through
            // to else and do nothing.
            when (metricCode) {
                AdropMetricCode.IMPR -> listener.onAdReceived(ad)
                AdropMetricCode.INVALID -> listener.onAdFailedToReceive(ad, errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
                AdropMetricCode.OPEN -> listener.onAdDidPresentFullScreen(ad)
                AdropMetricCode.OPEN_INVALID -> listener.onAdFailedToShowFullScreen(ad, errorCode ?: AdropErrorCode.ERROR_CODE_INTERNAL)
                AdropMetricCode.CLOSE -> listener.onAdDidDismissFullScreen(ad)
                AdropMetricCode.AD_IMPR -> listener.onAdImpression(ad)
                AdropMetricCode.AD_CLICK -> listener.onAdClicked(ad)
                else -> {}
            }
        }
    }
}
