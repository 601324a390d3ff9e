/*
 * Web view that requests, shows and reports a single native ad for an AdropNativeAd, reaching that
 * owner only through a weak reference. load() checks the request state, target country,
 * initialization and the active policy before it launches tasks on the SDK task runner. The
 * received ad is kept in ad, and adRequested blocks a second request. Results, impressions and
 * clicks reach the owner's listener through notifyListener on the callback executor. Clearing the
 * weak reference in destroy() makes isDestroyed() true and turns later callbacks into no-ops.
 */
package io.adrop.ads.nativeAd

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import io.adrop.adrop_ads.graphql.RequestAdQuery
import io.adrop.ads.Adrop
import io.adrop.ads.AdropInternal
import io.adrop.ads.banner.AdropBannerController
import io.adrop.ads.helper.StringUtils
import io.adrop.ads.helper.UrlUtils
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.AdropMetricCode
import io.adrop.ads.model.CreativeSize
import io.adrop.ads.webview.AdropWebView
import io.adrop.ads.webview.AdropWebViewManager
import io.adrop.ads.webview.mraid.MraidController
import java.lang.ref.WeakReference

class AdropNativeHost(context: Context, private val nativeAdRef: WeakReference<AdropNativeAd>) :
    AdropWebView(context) {

    constructor(context: Context, nativeAd: AdropNativeAd) : this(
        context,
        WeakReference(nativeAd)
    )

    /**
     * Null until an ad is stored; every ad-derived getter then falls back to an empty or zero
     * value.
     */
    var ad: RequestAdQuery.RequestAd? = null
    /**
     * True once a request has been launched; after that, load() reports a loading error instead of
     * requesting again.
     */
    var adRequested = false
    internal var preventClick = false
    var entireClick = false
    /**
     * Lets the click task run at most once per host, while the click callback still fires on every
     * click.
     */
    var clickHandled = false

    companion object {
        /**
         * A browserTarget equal to this value, or a missing one, opens the URL externally.
         */
        const val DEFAULT_VALUE = 0
    }

    override fun createController(): MraidController {
        return AdropBannerController(this)
    }

    override fun destroy() {
        nativeAdRef.clear()
        // Nothing is released through the manager if no ad id was stored.
        ad?.id?.let {
            AdropWebViewManager.release(it)
        }
        super.destroy()
    }

    internal fun load() {
        // While a request is pending, only the loading error is reported, because both branches
        // below need adRequested to be false.
        if (adRequested) {
            notifyListener(AdropMetricCode.INVALID, AdropErrorCode.ERROR_CODE_AD_LOADING)
        }

        // An ad that is already stored, with no pending request, counts as a duplicate load.
        if (!adRequested && ad != null) {
            notifyListener(AdropMetricCode.INVALID, AdropErrorCode.ERROR_CODE_AD_LOAD_DUPLICATED)
        } else if (!adRequested) {
            val internal = AdropInternal.Companion
            // These early returns leave adRequested false, so load() can be called again after the
            // condition changes.
            if (!internal.getInstance().isTargetCountry)  {
                notifyListener(AdropMetricCode.INVALID, AdropErrorCode.ERROR_CODE_NOT_TARGET_COUNTRY)
                return
            }

            try {
                internal.getInstance().checkInitialized()
            } catch (e: Exception) {
                notifyListener(AdropMetricCode.INVALID, AdropErrorCode.ERROR_CODE_INITIALIZE)
                return
            }

            internal.getInstance().also {
                it.taskRunner().launch(tryAdTask(it, this))
            }

            // In production, an inactive config rejects every unit except ids containing the
            // public test marker. Outside production this check is skipped.
            if (Adrop.isProduction()) {
                val accessPolicy = internal.getInstance().config().isActive
                if (!accessPolicy && ! unitId.contains("PUBLIC_TEST_UNIT_ID")) {
                    notifyListener(AdropMetricCode.INVALID, AdropErrorCode.ERROR_CODE_AD_INACTIVE)
                    return
                }
            }

            // Set before the request task is launched, so a load() made while it runs takes the
            // loading-error branch.
            adRequested = true
            internal.getInstance().also {
                it.taskRunner().launch(requestAdTask(it, this))
                it.config().onAdRequested()
            }
        }
    }

    fun click() {
        // A click before an ad is stored is ignored entirely and fires no callback.
        val adId = ad?.id ?: return

        notifyListener(AdropMetricCode.AD_CLICK, null)

        if (clickHandled) return
        clickHandled = true

        AdropInternal.getInstance().also {
            it.taskRunner().launch(clickTask(it, adId, this))
        }
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // With preventClick set, touches are neither intercepted nor consumed here, so the web
        // view does not handle them.
        return if(preventClick) {
            false
        } else {
            super.onInterceptTouchEvent(event)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if(preventClick) {
            false
        } else {
            super.onTouchEvent(event)
        }
    }

    private val nativeAd: AdropNativeAd?
        get() = nativeAdRef.get()

    private val unitId: String
        get() = nativeAd?.getUnitId() ?: ""

    fun canEntireClick(): Boolean {
        // True only when entireClick is set and the owner is alive with useCustomClick false. A
        // destroyed owner yields null, which is not equal to false.
        return entireClick && nativeAd?.useCustomClick == false
    }

    fun canClick(): Boolean {
        // A destroyed owner makes this comparison true. As a result, canClick is true only when
        // entireClick is false and a live owner has useCustomClick false.
        val isEntireClick = entireClick || nativeAd?.useCustomClick != false
        return !isEntireClick
    }

    val creativeSize: CreativeSize
        get() = CreativeSize(
            ad?.creativeSize?.w ?: 0.0,
            ad?.creativeSize?.h ?: 0.0
        )

    fun notifyListener(code: AdropMetricCode, error: AdropErrorCode?) {
        val internal = AdropInternal.Companion
        // The owner is read inside the executor task, so an ad destroyed before the task runs gets
        // no callback.
        internal.getInstance().callbackExecutor().execute {
            // Each metric code position maps to its listener callback
            when (code.ordinal) {
                0 -> nativeAd?.let { it.listener?.onAdReceived(it) }
                1 -> nativeAd?.let {
                    // A failure reported without an error code reaches the listener as no fill.
                    it.listener?.onAdFailedToReceive(it, error ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
                }
                6 -> nativeAd?.let { it.listener?.onAdImpression(it) }
                7 -> nativeAd?.let { it.listener?.onAdClick(it) }
            }
        }
    }

    val creativeId: String
        get() = StringUtils.extractSuffix(ad?.id)

    val contextId: String
        get() = nativeAd?.contextId ?: ""

    fun isDestroyed(): Boolean {
        return nativeAd == null
    }

    // Releases the ad's web view when the native ad is already gone
    fun isAvailable(ad: RequestAdQuery.RequestAd?): Boolean {
        // Returns false when the owner is gone; if ad or its id is null, the release uses an empty
        // id.
        if (isDestroyed()) {
            AdropWebViewManager.release(ad?.id ?: "")
            return false
        }
        return true
    }

    fun notifyVisibility(visible: Boolean) {
        // The script calls the page's visibility callback only when the page defines it, passing
        // true or false.
        val script = """
            javascript:(function() {
                if (typeof window.adPlayerVisibilityCallback === 'function') {
                    window.adPlayerVisibilityCallback(${visible})
                }
            })()
            """.trimIndent()
        // Posted so the script runs on the view's UI thread, whatever thread calls this.
        post {
            evaluateJavascript(script, null)
        }
    }

    fun openUrl(string: String?) {
        // Without a stored ad id, nothing is opened.
        if (ad?.id != null) {
            // A null browserTarget is treated as 0, so only a nonzero target uses the in-app
            // browser.
            val openExternally = if ((ad?.browserTarget ?: DEFAULT_VALUE) == DEFAULT_VALUE) {
                true
            } else {
                false
            }
            // An explicit URL wins over the ad's destination URL; if neither is present, an empty
            // URL is used.
            val url = string ?: ad?.destinationURL ?: ""

            if (openExternally) {
                // NEW_TASK lets a non-activity context start the viewer. Any failure, such as no
                // app handling the URL, falls back to the in-app browser.
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                } catch (e: Exception) {
                    UrlUtils.openInAppBrowser(context, url)
                }
            } else {
                UrlUtils.openInAppBrowser(context, url)
            }
        }
    }
}
