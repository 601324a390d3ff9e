/*
 * Wraps one interstitial ad unit around a lazily created AdropInterstitialAdImpl, which holds the
 * requested ad, the loading and shown flags and error reporting. load checks state and launches
 * loadAd on the shared AdropInternal coroutine scope. show opens the loaded ad from an Activity.
 * destroy releases the context, the impl and its cached web view, after which a new impl is
 * created on next access.
 */
package io.adrop.ads.interstitial

import android.app.Activity
import android.content.Context
import io.adrop.ads.Adrop
import io.adrop.ads.AdropInternal
import io.adrop.ads.helper.StringUtils
import io.adrop.ads.model.AdUnit
import io.adrop.ads.model.AdUnitFormat
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.AdropMetricCode
import io.adrop.ads.webview.AdropWebViewManager
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/**
 * The context is held weakly so this object does not keep an Activity alive; the secondary
 * constructor wraps a plain Context.
 */
class AdropInterstitialAd (private val contextRef:WeakReference<Context>, unitId:String) {
    private var adImpl: AdropInterstitialAdImpl? = null
    internal var adUnit:AdUnit = AdUnit(unitId, AdUnitFormat.INTERSTITIAL)
    var interstitialAdListener: AdropInterstitialAdListener? = null

    constructor (context:Context, unitId: String): this(WeakReference<Context>(context), unitId)

    val unitId: String
        get() = adUnit.unitId

    /**
     * Returns an empty string when no impl exists or no request id is set; otherwise the value
     * comes from the request id via StringUtils.extractSuffix.
     */
    fun getCreativeId(): String {
        return adImpl?.let { StringUtils.extractSuffix(it.requestAd?.id) } ?: ""
    }

    /**
     * Built on first access and reused until destroy sets it back to null; the impl gets a weak
     * back-reference to this wrapper.
     */
    internal val adropInterstitialAdImpl: AdropInterstitialAdImpl?
        get() {
            if (adImpl == null) {
                adImpl = AdropInterstitialAdImpl(WeakReference(contextRef.get()), unitId, WeakReference(this))
            }

            return adImpl
        }

    /**
     * Call [.destroy] when the interstitial ad cannot be used.
     */
    fun destroy() {
        contextRef.clear()
        adImpl?.let {
            it.contextRef.clear()
            it.interstitialAdRef.clear()

            // The request id is the key under which AdropWebViewManager keeps this ad's web view.
            it.requestAd?.id?.let { txId ->
                AdropWebViewManager.destroy(txId)
            }
        }

        adImpl = null
    }

    /**
     * Reading this creates the impl if none exists.
     */
    val isLoaded: Boolean
        get() = adropInterstitialAdImpl?.requestAd?.id?.isNotEmpty() == true

    /**
     * Call [.load] to initiate Ad loading.
     */
    fun load() {
        val adImpl = this.adropInterstitialAdImpl
        if (adImpl == null) {
            return
        }

        // Checks run in this order, so an empty unit id is reported before a duplicate or an
        // in-flight load; each failure is reported with the INVALID metric and ends the call.
        var error: AdropErrorCode? = null
        if (adImpl.unitId.isEmpty()) {
            error = AdropErrorCode.ERROR_CODE_INVALID_UNIT
        } else if (adImpl.requestAd?.id?.isNotEmpty() == true) {
            error = AdropErrorCode.ERROR_CODE_AD_LOAD_DUPLICATED
        } else if (adImpl.isLoading) {
            error = AdropErrorCode.ERROR_CODE_AD_LOADING
        }

        if (error != null) {
            adImpl.handleError(AdropMetricCode.INVALID, error)
            return
        }

        if (!AdropInternal.getInstance().isEnabled) {
            adImpl.handleError(AdropMetricCode.INVALID, AdropErrorCode.ERROR_CODE_NOT_TARGET_COUNTRY)
            return
        }

        try {
            AdropInternal.getInstance().initialize()
        } catch (e: Exception) {
            adImpl.handleError(AdropMetricCode.INVALID, AdropErrorCode.ERROR_CODE_INITIALIZE)
            return
        }

        // tryAd is launched before the active-config check, so it runs even when that check then
        // fails; unit ids containing PUBLIC_TEST_UNIT_ID skip the check.
        AdropInternal.getInstance().scope.launch { adImpl.tryAd() }
        if (Adrop.isProduction && !AdropInternal.getInstance().config.active && !adImpl.unitId.contains("PUBLIC_TEST_UNIT_ID")) {
            adImpl.handleError(AdropMetricCode.INVALID, AdropErrorCode.ERROR_CODE_AD_INACTIVE)
            return
        }

        // Set before loadAd is launched, so another load call meanwhile fails with
        // ERROR_CODE_AD_LOADING.
        adImpl.isLoading = true
        AdropInternal.getInstance().scope.launch { adImpl.loadAd() }
        AdropInternal.getInstance().config.refreshConfig()
    }

    fun show(fromActivity: Activity) {
        val adImpl = this.adropInterstitialAdImpl
        if (adImpl == null) {
            return
        }

        var error: AdropErrorCode? = null
        if (adImpl.isLoading) {
            error = AdropErrorCode.ERROR_CODE_AD_LOADING
        } else if (adImpl.isShown) {
            error = AdropErrorCode.ERROR_CODE_AD_SHOWN
        } else if (adImpl.requestAd?.id?.isNotEmpty() != true) {
            error = AdropErrorCode.ERROR_CODE_AD_EMPTY
        }

        if (error != null) {
            adImpl.handleError(AdropMetricCode.OPEN_INVALID, error)
            return
        }

        // isShown is set only if open returns normally; an exception is reported with a null error
        // code and leaves isShown false.
        try {
            adImpl.open(fromActivity)
            adImpl.isShown = true
        } catch (e: Exception) {
            adImpl.handleError(AdropMetricCode.OPEN_INVALID, null)
        }
    }
}
