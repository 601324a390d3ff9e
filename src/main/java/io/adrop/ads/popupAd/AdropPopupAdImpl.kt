/*
 * Loads popup ads for one ad unit, prepares their creatives, shows them in a separate activity,
 * and turns the action codes that come back into tracking calls and listener callbacks. Loading
 * starts in loadAds, which requests ads, passes them through setReceivedAd and then buildPopupAds
 * on the SDK executor, stores the result in creatives and reports the outcome. show must run after
 * that so creatives is filled. The instance is also a ResultReceiver handed to the activity, so
 * its onReceiveResult drives impression, click and close reporting. Listener callbacks always go
 * through reportMetric and run on the executor, not the main thread.
 */
package io.adrop.ads.popupAd

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import io.adrop.adrop_ads.graphql.RequestAdsQuery
import io.adrop.ads.AdropInternal
import io.adrop.ads.helper.AdPlayerScriptManager
import io.adrop.ads.helper.StringUtils
import io.adrop.ads.helper.UrlUtils
import io.adrop.ads.model.AdUnitFormat
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.AdropMetricCode
import io.adrop.ads.webview.AdropWebViewManager
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import java.util.Calendar

/**
 * The ResultReceiver is bound to the main looper, so onReceiveResult runs on the main thread
 * whatever thread sends the result. Context and parent are weak references, so this object never
 * keeps the caller's activity or AdropPopupAd alive.
 */
class AdropPopupAdImpl(internal val contextRef: WeakReference<Context>, internal val unitId: String, internal val parentRef: WeakReference<AdropPopupAd>): ResultReceiver(Handler(
    Looper.getMainLooper())) {

    /**
     * Read again on every access; becomes null once the parent is collected, and then every
     * notifyListener branch does nothing.
     */
    private val popupAd: AdropPopupAd? get() = parentRef.get()
    private val listener: AdropPopupAdListener? get() = popupAd?.popupAdListener
    /**
     * The three maps are keyed by txId and never cleared here, so each action is tracked at most
     * once per txId for the life of this instance.
     */
    private val clickedAds: HashMap<String, Boolean> = hashMapOf()
    private val impressedAds: HashMap<String, Boolean> = hashMapOf()
    private val todayOffAds: HashMap<String, Boolean> = hashMapOf()
    /**
     * Written on the executor by buildPopupAds and read on the main thread by onReceiveResult and
     * show.
     */
    internal var creatives: List<PopupAd> = listOf()
    internal var destinationUrl: String? = null
    /**
     * 0 takes the external browser path in the click branch; any other value opens the URL in the
     * app.
     */
    private var openMode: Int = DEFAULT_VALUE
    internal var isAttached: Boolean = false
    internal var creativeId: String = ""
    internal var loading: Boolean = false

    /**
     * Only result code 1004 is handled; its bundle carries the action code, and any other result
     * code or action is ignored.
     */
    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {

        when (resultCode) {
            1004 -> {
                when (resultData?.getInt("Adrop_popup_Ad_Action")) {
                    4000 -> {
                        val txId = resultData.getString("popup_ad_tx_id")
                        val creative = creatives.find { it.id == txId }
                        // Destination, open mode and creativeId are refreshed before the duplicate
                        // check, so they track the last creative reported even when tracking is
                        // skipped.
                        destinationUrl = (creative?.destinationURL ?: "")
                        openMode = (creative?.browserTarget ?: 0)
                        creativeId = StringUtils.extractSuffix(txId)
                        txId?.let {
                            // This return exits onReceiveResult entirely, so a repeated impression
                            // for the same txId sends no tracking call and no AD_IMPR callback.
                            if (impressedAds[it] == true) return
                            impressedAds[it] = true
                            val adrop = AdropInternal.getInstance()
                            // The tracking call runs as a coroutine on the SDK scope; the listener
                            // callback is queued separately on the executor, so their order is not
                            // fixed.
                            adrop.scope.launch { impression(adrop, it, this@AdropPopupAdImpl)() }
                            reportMetric(AdropMetricCode.AD_IMPR)
                        }
                    }
                    4001 -> {
                        val txId = resultData.getString("popup_ad_tx_id")
                        val creative = creatives.find { it.id == txId }
                        destinationUrl = (creative?.destinationURL ?: "")
                        openMode = (creative?.browserTarget ?: 0)
                        creativeId = StringUtils.extractSuffix(txId)
                        txId?.let {
                            val adrop = AdropInternal.getInstance()
                            // The first non-null flag wins: useCustomClick, then
                            // handleAdClickCustom, else false. When it is true nothing is opened
                            // here, but the click is still tracked below.
                            val useCustomClick = popupAd?.useCustomClick ?: popupAd?.handleAdClickCustom ?: false
                            if (!useCustomClick) {
                                val isInBrowser = openMode == 0
                                // If the context has been collected, nothing is opened, yet the
                                // click is still tracked and reported.
                                contextRef.get()?.let { context ->
                                    val targetUrl = destinationUrl ?: ""
                                    if (isInBrowser) {
                                        try {
                                            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl)).apply {
                                                // NEW_TASK is required because the stored context is
                                                // not necessarily an Activity.
                                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            }
                                            context.startActivity(browserIntent)
                                        } catch (e: Exception) {
                                            // startActivity throws when no app can handle the URL,
                                            // for example an empty or malformed destination; in
                                            // that case the URL is opened in the app instead.
                                            UrlUtils.openInApp(context, targetUrl)
                                        }
                                    } else {
                                        UrlUtils.openInApp(context, targetUrl)
                                    }
                                }
                            }
                            // The destination opens on every click, but tracking is reported only
                            // once per txId; clickedAds is set here, before the click task runs.
                            // This return leaves onReceiveResult.
                            if (clickedAds[it] == true) return
                            clickedAds[it] = true
                            adrop.scope.launch { click(adrop, it, this@AdropPopupAdImpl)() }
                            reportMetric(AdropMetricCode.AD_CLICK)
                        }
                    }
                    4002 -> {
                        reportMetric(AdropMetricCode.CLOSE)
                    }
                    4003 -> {
                        reportMetric(AdropMetricCode.OPEN)
                    }
                    4004 -> {
                        reportMetric(AdropMetricCode.OPEN_INVALID)
                    }
                    4005 -> {
                        // The "hide for today" branches for 4005 and 4006 behave identically.
                        // return@let only leaves this block, so a repeat txId ends the branch with
                        // no report or tracking call.
                        resultData.getString("popup_ad_tx_id")?.let {
                            if (todayOffAds[it] == true) return@let
                            todayOffAds[it] = true
                            reportMetric(AdropMetricCode.POPUP_TODAY_OFF)
                            val adrop = AdropInternal.getInstance()
                            adrop.scope.launch { clickTodayOff(adrop, it, this@AdropPopupAdImpl)() }
                        }
                    }
                    4006 -> {
                        resultData.getString("popup_ad_tx_id")?.let {
                            if (todayOffAds[it] == true) return@let
                            todayOffAds[it] = true
                            reportMetric(AdropMetricCode.POPUP_TODAY_OFF)
                            val adrop = AdropInternal.getInstance()
                            adrop.scope.launch { clickTodayOff(adrop, it, this@AdropPopupAdImpl)() }
                        }
                    }
                    4007 -> {
                        reportMetric(AdropMetricCode.POPUP_DIM)
                    }
                    4008 -> {
                        reportMetric(AdropMetricCode.POPUP_CLOSE)
                    }
                }
            }
        }
    }

    // Background task that tracks the impression of a creative.
    private fun impression(adrop: AdropInternal, txId: String, impl: AdropPopupAdImpl): suspend () -> Unit = {
        adrop.api().trackImpression(impl.unitId, txId)
    }

    // Background task that tracks the click on a creative.
    private fun click(adrop: AdropInternal, txId: String, impl: AdropPopupAdImpl): suspend () -> Unit = {
        adrop.api().trackClick(impl.unitId, txId)
    }

    // Background task that tracks the "hide for today" action on a creative.
    private fun clickTodayOff(adrop: AdropInternal, txId: String, impl: AdropPopupAdImpl): suspend () -> Unit = {
        adrop.api().trackTodayOff(impl.unitId, txId)
    }

    /**
     * On success, loading stays true until buildPopupAds clears it. On failure, a null errorCode
     * reaches notifyListener as ERROR_CODE_AD_NO_FILL. For example, an empty list with no error
     * gives onAdFailedToReceive with NO_FILL.
     */
    private fun setReceivedAd(requestAds: List<RequestAdsQuery.RequestAd?>?, errorCode: AdropErrorCode?) {
        if (errorCode == null && requestAds != null && requestAds.isNotEmpty()) {
            val adrop = AdropInternal.getInstance()
            // Creative preparation runs on the executor so the coroutine that fetched the ads is
            // not blocked.
            adrop.executor.execute { buildPopupAds(requestAds, this, adrop) }
        } else {
            reportMetric(AdropMetricCode.INVALID, errorCode)
            loading = false
        }
    }

    /**
     * Every listener notification goes through the executor, so callbacks arrive on that
     * executor's thread, in the order they were queued there.
     */
    internal fun reportMetric(metricCode: AdropMetricCode, errorCode: AdropErrorCode? = null) {
        AdropInternal.getInstance().executor.execute {
            notifyListener(metricCode, this, errorCode)
        }
    }

    /**
     * Nothing here checks loading or an empty creatives list; the activity receives whatever list
     * is current.
     */
    fun show(activity: Activity) {
        Intent(activity, AdropPopupAdActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // Passing this instance lets the activity send action codes back to onReceiveResult.
            putExtra("popup_ad_result_receiver", this@AdropPopupAdImpl)
            putExtra("popup_ad_unit_id", unitId)
            putExtra("popup_ad_bg_color", popupAd?.backgroundColor)
            putExtra("popup_ad_close_color", popupAd?.closeTextColor)
            putExtra("popup_ad_hide_for_today_color", popupAd?.hideForTodayTextColor)
            // A copy of creatives is parcelled, so PopupAd must be Parcelable, and later changes
            // to creatives do not reach an activity already started.
            putParcelableArrayListExtra("popup_ad_creatives", ArrayList(creatives))
            activity.startActivity(this)
        }
    }

    /**
     * As an extension on AdropInternal, config and api() resolve to the SDK instance, while
     * unitId, loading and reportMetric resolve to this object.
     */
    internal suspend fun AdropInternal.loadAds() {
        // The unit-level hide time is stored per unit by appending unitId to the key; a missing
        // entry reads as 0.
        val hideUntil = config.preferences.sharedPreferences.getLong("adrop_popup_ad_never_show_again_today" + unitId, 0L)
        val now = System.currentTimeMillis()
        val hCal = Calendar.getInstance().apply { timeInMillis = hideUntil }
        // When the stored time falls on the current day, year, month and day-of-year all compare
        // equal and the load is skipped. The default 0 gives an earlier year, so the first test
        // fails and the request goes ahead.
        val nCal = Calendar.getInstance().apply { timeInMillis = now }
        // The unit was hidden "for today" on the current day.
        val isSkip =
                hCal.get(Calendar.YEAR) >= nCal.get(Calendar.YEAR) &&
                        hCal.get(Calendar.MONTH) >= nCal.get(Calendar.MONTH) &&
                        hCal.get(Calendar.DAY_OF_YEAR) >= nCal.get(Calendar.DAY_OF_YEAR)
        if (isSkip) {
            loading = false
            // The skip is reported as a receive failure with ERROR_CODE_AD_HIDE_FOR_TODAY, so the
            // caller sees onAdFailedToReceive rather than silence.
            reportMetric(AdropMetricCode.INVALID, AdropErrorCode.ERROR_CODE_AD_HIDE_FOR_TODAY)
            return
        }

        val response = api().requestAds(unitId)
        setReceivedAd(response.apolloResponse?.data?.requestAds, response.errorCode)
    }

    internal companion object {
        const val DEFAULT_VALUE = 0
        /**
         * Maps load-level metrics to AdropPopupAdListener and popup-specific ones (today-off, dim,
         * close) to closeListener; any other code is ignored.
         */
        fun notifyListener(metricCode: AdropMetricCode, impl: AdropPopupAdImpl, errorCode: AdropErrorCode? = null) {
            when (metricCode) {
                AdropMetricCode.IMPR -> {
                    impl.popupAd?.let { impl.listener?.onAdReceived(it) }
                }
                AdropMetricCode.INVALID -> {
                    // A null errorCode falls back to NO_FILL here, as OPEN_INVALID falls back to
                    // INTERNAL.
                    impl.popupAd?.let { impl.listener?.onAdFailedToReceive(it, errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL) }
                }
                AdropMetricCode.OPEN -> {
                    impl.popupAd?.let { impl.listener?.onAdDidPresentFullScreen(it) }
                }
                AdropMetricCode.OPEN_INVALID -> {
                    impl.popupAd?.let { impl.listener?.onAdFailedToShowFullScreen(it, errorCode ?: AdropErrorCode.ERROR_CODE_INTERNAL) }
                }
                AdropMetricCode.CLOSE -> {
                    impl.popupAd?.let { impl.listener?.onAdDidDismissFullScreen(it) }
                }
                AdropMetricCode.AD_IMPR -> {
                    impl.popupAd?.let { impl.listener?.onAdImpression(it) }
                }
                AdropMetricCode.AD_CLICK -> {
                    impl.popupAd?.let { impl.listener?.onAdClicked(it) }
                }
                AdropMetricCode.POPUP_TODAY_OFF -> {
                    impl.popupAd?.let { impl.popupAd?.closeListener?.onTodayOffClicked(it) }
                }
                AdropMetricCode.POPUP_DIM -> {
                    impl.popupAd?.let { impl.popupAd?.closeListener?.onDimClicked(it) }
                }
                AdropMetricCode.POPUP_CLOSE -> {
                    impl.popupAd?.let { impl.popupAd?.closeListener?.onClosed(it) }
                }
                else -> {}
            }
        }

        private fun buildPopupAds(
            requestAds: List<RequestAdsQuery.RequestAd?>,
            impl: AdropPopupAdImpl,
            adrop: AdropInternal
        ) {
            // Drops ads whose campaign was hidden for today, using the same day test as loadAds
            // but keyed per campaign. With unitId "U" and cpId "C", the key ends in "U_C". A null
            // cpId is rendered as the text "null".
            val validAds = requestAds.filter { requestAd ->
                val campaignIdKey =
                    "${impl.unitId}_${requestAd?.cpId}"

                val hideUntil =
                    adrop.config.preferences.sharedPreferences.getLong(
                        "adrop_popup_ad_never_show_campaign_again_today$campaignIdKey",
                        0L
                    )

                val now = System.currentTimeMillis()

                val hCal = Calendar.getInstance().apply { timeInMillis = hideUntil }
                val nCal = Calendar.getInstance().apply { timeInMillis = now }

                // The campaign was hidden "for today" on the current day.
                val isSkip =
                    hCal.get(Calendar.YEAR) >= nCal.get(Calendar.YEAR) &&
                            hCal.get(Calendar.MONTH) >= nCal.get(Calendar.MONTH) &&
                            hCal.get(Calendar.DAY_OF_YEAR) >= nCal.get(Calendar.DAY_OF_YEAR)
                !isSkip
            }

            // The output keeps one PopupAd per valid ad. The webview preload happens only while
            // the context is still alive.
            val adList = validAds.map { ad ->
                impl.contextRef.get()?.let { context ->
                    val adId = ad?.id ?: ""
                    AdropWebViewManager.preloadWebView(
                        adId = adId,
                        webView = AdropPopupWebView(context, null),
                        creative = (ad?.creative ?: "").let { html ->
                            val script = AdPlayerScriptManager.getScript(adrop.context, adrop.config.libraryVersion) ?: ""
                            // The inline player script goes before every "</head>". When no script
                            // is available, the HTML is left unchanged.
                            val scriptTag = if (script.isNotEmpty()) "<script>$script</script>" else ""
                            html.replace("</head>", "$scriptTag</head>").let { modifiedHtml ->
                                if (scriptTag.isNotEmpty()) {
                                    // Once the script is inlined, the external tag that would load
                                    // the same versioned player bundle is removed so the player is
                                    // not loaded twice.
                                    modifiedHtml.replace(
                                        """<script src='https://cdn.example/gh/example-org/dist@${adrop.config.libraryVersion}/ad-player.bundled.min.js'></script>""",
                                        ""
                                    )
                                } else {
                                    modifiedHtml
                                }
                            }
                        }
                    ) {
                        // The ad counts as received once the last creative has been loaded.
                        if (adId == (validAds.lastOrNull()?.id ?: "")) {
                            // This matches by id, so it fires once per preloaded ad whose id
                            // equals the last valid ad's id, and clears loading only then.
                            impl.loading = false
                            impl.reportMetric(AdropMetricCode.IMPR)
                        }
                    }
                }

                // Enum fields are read by ordinal. A null format becomes index 5 and a null type
                // or position becomes index 0; an index outside the enum throws.
                PopupAd(
                    id = ad?.id ?: "",
                    creative = ad?.creative ?: "",
                    format = AdUnitFormat.values()[ad?.format ?: 5],
                    callToAction = ad?.callToAction ?: "",
                    destinationURL = ad?.destinationURL ?: "",
                    width = ad?.creativeSize?.w ?: 0.0,
                    height = ad?.creativeSize?.h ?: 0.0,
                    options = ad?.popupOptions?.let {
                        // Missing options default to hide-for-today on, hide-this-ad off,
                        // tap-dim-to-close on and 80 dim opacity. A null popupOptions leaves
                        // options null.
                        PopupOptions(
                            type = PopupType.values()[it.type ?: 0],
                            closeButtonPosition =
                                PopupCloseButtonPosition.values()[it.closeButtonPosition ?: 0],
                            useHideForToday = it.useHideForToday ?: true,
                            useHideThisAdForToday = it.useHideThisAdForToday ?: false,
                            useDimTapToClose = it.useDimTapToClose ?: true,
                            backgroundDimOpacity = it.backgroundDimOpacity ?: 80
                        )
                    },
                    cpId = ad?.cpId,
                    browserTarget = ad?.browserTarget ?: 0
                )
            }

            // Assigned once the whole list is built, so a reader sees either the old list or the
            // complete new one.
            impl.creatives = adList

            // The incoming list was non-empty, so an empty result means every campaign was hidden
            // for today; this is reported as ERROR_CODE_AD_EMPTY.
            if (adList.isEmpty()) {
                impl.reportMetric(AdropMetricCode.INVALID, AdropErrorCode.ERROR_CODE_AD_EMPTY)
                impl.loading = false
            }
        }
    }
}
