/*
 * Runs one rewarded ad from load to teardown. load checks its own state and the SDK setup, reports
 * the attempt and requests an ad on the IO scope; requestAd then preloads the creative on the main
 * thread and hands the result to AdropRewardedAdImplLoadCallback. show starts the screen with this
 * receiver, whose results become tracking calls, listener calls and reward handler calls. destroy
 * drops the web view and player. isRequesting and currentRequestAd gate load and show against each
 * other.
 */
package io.adrop.ads.rewardedAd

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import io.adrop.adrop_ads.graphql.RequestAdQuery
import io.adrop.ads.Adrop
import io.adrop.ads.AdropInternal
import io.adrop.ads.helper.UrlUtils
import io.adrop.ads.model.AdUnit
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.AdropMetricCode
import io.adrop.ads.webview.AdropWebViewManager
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/**
 * Loads one rewarded ad through the API, preloads its creative and hands both to
 * AdropRewardedAdActivity. A ResultReceiver on the main looper: the screen's actions come back
 * through onReceiveResult and become listener calls.
 */
internal class AdropRewardedAdImpl(
    private val contextRef: WeakReference<Context?>,
    private val unitId: String,
    private val parentRef: WeakReference<AdropRewardedAd>,
) : ResultReceiver(Handler(Looper.getMainLooper())) {
    /**
     * Set true by load before the request. While it is true, both load and show fail with
     * ERROR_CODE_AD_LOADING.
     */
    internal var isRequesting = false
    /**
     * The held ad; a second load fails with ERROR_CODE_AD_LOAD_DUPLICATED until destroy clears it.
     */
    internal var currentRequestAd: RequestAdQuery.RequestAd? = null
    /**
     * Latches on the first show that starts the screen, after which later shows fail with
     * ERROR_CODE_AD_SHOWN; nothing in this class resets it.
     */
    private var isShown = false
    /**
     * Kept from show until destroy, and called when the screen reports action 3005.
     */
    private var rewardHandler: ((Int, Int) -> Unit)? = null

    /** The unit of the held ad; null while no ad is held. */
    internal val adUnit: AdUnit?
        get() = currentRequestAd?.let { currentAd()?.adUnit }

    /**
     * Null once the parent ad has been collected or destroy has cleared the reference.
     */
    internal fun currentAd(): AdropRewardedAd? = parentRef.get()

    fun load() {
        // The checks run in order, so an empty unit id is reported ahead of a duplicate load or a
        // load still in flight.
        val errorCode = when {
            unitId.isEmpty() -> AdropErrorCode.ERROR_CODE_INVALID_UNIT
            currentRequestAd != null -> AdropErrorCode.ERROR_CODE_AD_LOAD_DUPLICATED
            isRequesting -> AdropErrorCode.ERROR_CODE_AD_LOADING
            else -> null
        }
        // Failures return at once, and sendMetric still delivers them to the listener on the
        // executor.
        if (errorCode != null) return sendMetric(AdropMetricCode.INVALID, errorCode)
        val adrop = AdropInternal.getInstance()
        if (!adrop.isEnabled) return sendMetric(AdropMetricCode.INVALID, AdropErrorCode.ERROR_CODE_NOT_TARGET_COUNTRY)
        try {
            // Throws when no application has been set, which becomes ERROR_CODE_INITIALIZE.
            adrop.initialize()
        } catch (e: Exception) {
            return sendMetric(AdropMetricCode.INVALID, AdropErrorCode.ERROR_CODE_INITIALIZE)
        }
        // The attempt is reported before the inactive check, so an inactive account still records
        // TRY_AD.
        adrop.scope.launch { adrop.api().reportMetric(AdropMetricCode.TRY_AD, unitId, null) }
        // In production, an inactive config blocks every unit except those whose id contains
        // PUBLIC_TEST_UNIT_ID.
        if (Adrop.isProduction && !adrop.config.active && !unitId.contains("PUBLIC_TEST_UNIT_ID")) {
            return sendMetric(AdropMetricCode.INVALID, AdropErrorCode.ERROR_CODE_AD_INACTIVE)
        }
        // Set before the launch, so a second load made right after fails with
        // ERROR_CODE_AD_LOADING.
        isRequesting = true
        adrop.scope.launch { requestAd(adrop) }
        adrop.config.refreshConfig()
    }

    /**
     * Preloads the creative in its web view, keyed by the ad's id, then hands the ad to the load
     * callback, which prepares the video and keeps the ad. Without an ad it goes straight to the
     * callback.
     */
    private suspend fun requestAd(adrop: AdropInternal) {
        val response = adrop.api().requestAd(unitId, "")
        val requestAd = response.apolloResponse?.data?.requestAd
        adrop.executor.execute {
            // Falls back to the application context when the caller's context has been collected.
            val context = contextRef.get() ?: adrop.context
            // An empty id marks that no ad came back; the callback then runs at once with the
            // response's error code, which may be null.
            val txId = requestAd?.id ?: ""
            // The callback also gets this object and the ad's asset, which is empty when the ad
            // has none.
            val callback = AdropRewardedAdImplLoadCallback(txId, context, requestAd, this, requestAd?.asset ?: "")
            if (txId.isEmpty()) return@execute callback(response.errorCode)
            // The web view is keyed by the ad id, which show passes to the screen; the callback
            // waits until the page has loaded.
            AdropWebViewManager.preloadWebView(txId, AdropRewardedAdWebView(context), requestAd?.creative ?: "") {
                callback(response.errorCode)
            }
        }
    }

    /** False once the ad has been destroyed while loading: its web view goes, nothing is reported. */
    internal fun validateRequestAd(requestAd: RequestAdQuery.RequestAd?): Boolean {
        // A live parent means the load can go on.
        if (currentAd() != null) return true
        // Otherwise the preloaded view would stay held under its id with no ad to show it.
        requestAd?.id?.let { AdropWebViewManager.destroy(it) }
        return false
    }

    /** Listener calls run on the executor. */
    internal fun sendMetric(metricCode: AdropMetricCode, errorCode: AdropErrorCode?) {
        // Every call is dropped once the parent ad has been collected or cleared.
        AdropInternal.getInstance().executor.execute {
            val ad = currentAd() ?: return@execute
            val listener = ad.rewardedAdListener
            when (metricCode) {
                // Receipt is VALID here, unlike the interstitial's IMPR; IMPR, TRY_AD and the
                // popup codes fall through to else.
                AdropMetricCode.VALID -> listener?.onAdReceived(ad)
                // A null code reads as no fill on INVALID and as an internal error on
                // OPEN_INVALID.
                AdropMetricCode.INVALID -> listener?.onAdFailedToReceive(ad, errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
                AdropMetricCode.OPEN -> listener?.onAdDidPresentFullScreen(ad)
                AdropMetricCode.OPEN_INVALID -> listener?.onAdFailedToShowFullScreen(ad, errorCode ?: AdropErrorCode.ERROR_CODE_INTERNAL)
                AdropMetricCode.CLOSE -> listener?.onAdDidDismissFullScreen(ad)
                AdropMetricCode.AD_IMPR -> listener?.onAdImpression(ad)
                AdropMetricCode.AD_CLICK -> listener?.onAdClicked(ad)
                else -> {}
            }
        }
    }

    fun show(activity: Activity, userDidEarnRewardHandler: (type: Int, amount: Int) -> Unit) {
        val requestAd = currentRequestAd
        // The order decides which error is given: a show made during a load gives
        // ERROR_CODE_AD_LOADING even if an ad is already held.
        val errorCode = when {
            isRequesting -> AdropErrorCode.ERROR_CODE_AD_LOADING
            isShown -> AdropErrorCode.ERROR_CODE_AD_SHOWN
            requestAd == null -> AdropErrorCode.ERROR_CODE_AD_EMPTY
            else -> null
        }
        // The second test lets the compiler treat requestAd as non-null below.
        if (errorCode != null || requestAd == null) return sendMetric(AdropMetricCode.OPEN_INVALID, errorCode)
        // Replaces any earlier handler; the handler stays until destroy.
        rewardHandler = userDidEarnRewardHandler
        // Set before the screen starts, so a second call fails with ERROR_CODE_AD_SHOWN.
        isShown = true
        Intent(activity, AdropRewardedAdActivity::class.java).apply {
            putExtra("rewarded_result_receiver", this@AdropRewardedAdImpl)
            putExtra("rewarded_unit_id", unitId)
            putExtra("rewarded_tx_id", requestAd.id)
            // The creative travels percent-encoded; for example, a space becomes %20, while
            // letters, digits and _-!.~'()* stay as they are.
            putExtra("rewarded_web_data", Uri.encode(requestAd.creative ?: ""))
            activity.startActivity(this)
        }
    }

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        // Only code 1003 with a bundle carries actions.
        if (resultCode != 1003 || resultData == null) return
        val adrop = AdropInternal.getInstance()
        // With no held ad the id is empty, and tracking still goes out with the empty id.
        val txId = currentRequestAd?.id ?: ""
        // getInt returns 0 for a missing key, which matches no branch.
        when (resultData.getInt("adrop_rewarded_action")) {
            3000 -> sendMetric(AdropMetricCode.OPEN, null)
            3001 -> {
                val url = resultData.getString("adrop_rewarded_open_url") ?: currentRequestAd?.destinationURL ?: ""
                // Browser target 0 opens outside the app, any other in the SDK's web view.
                contextRef.get()?.let {
                    if ((currentRequestAd?.browserTarget ?: 0) == 0) UrlUtils.open(it, url) else UrlUtils.openInApp(it, url)
                }
                // Every click is tracked and reported here, not just the first as in the
                // interstitial.
                adrop.scope.launch { adrop.api().trackClick(unitId, txId) }
                sendMetric(AdropMetricCode.AD_CLICK, null)
            }
            3002 -> sendMetric(AdropMetricCode.CLOSE, null)
            3003 -> {
                adrop.scope.launch { adrop.api().trackImpression(unitId, txId) }
                sendMetric(AdropMetricCode.AD_IMPR, null)
            }
            3004 -> sendMetric(AdropMetricCode.OPEN_INVALID, null)
            // A missing type or amount key reads as 0, and nothing happens if show never set a
            // handler.
            3005 -> rewardHandler?.invoke(
                resultData.getInt("adrop_rewarded_earn_type"),
                resultData.getInt("adrop_rewarded_earn_amount"),
            )
        }
    }

    /** Drops the held ad's web view and player. */
    fun destroy() {
        // The ad's web view and its player are both keyed by the ad's id.
        currentRequestAd?.id?.let {
            AdropWebViewManager.destroy(it)
            PlayerReleaser.releasePlayer(it)
        }
        currentRequestAd = null
        rewardHandler = null
        // Clearing the parent makes every later sendMetric do nothing and makes validateRequestAd
        // return false, so a load still in flight discards its view.
        contextRef.clear()
        parentRef.clear()
    }
}
