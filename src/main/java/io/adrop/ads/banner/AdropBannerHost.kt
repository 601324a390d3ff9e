/*
 * Hosts a banner creative in a web view. loadAd runs a series of gating checks, then either
 * replays a creative cached for the unit id or queues a request task. loadHtml wraps the creative
 * in a template with carousel and optional player scripts, then loads it through the executor.
 * Clicks and impressions arrive through handleClick and trackImpression, which queue tracking
 * tasks and then call reportMetric, the only path to the parent banner's listener. requestAd is
 * the shared state behind creativeId, creativeSize, click handling and impression deduplication.
 */
package io.adrop.ads.banner

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebViewClient
import io.adrop.adrop_ads.graphql.RequestAdQuery
import io.adrop.ads.Adrop
import io.adrop.ads.AdropInternal
import io.adrop.ads.AdropOrientationManager
import io.adrop.ads.R
import io.adrop.ads.helper.AdPlayerScriptManager
import io.adrop.ads.helper.StringUtils
import io.adrop.ads.helper.UrlUtils
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.AdropMetricCode
import io.adrop.ads.model.CreativeSize
import io.adrop.ads.webview.AdropWebView
import io.adrop.ads.webview.mraid.MraidController
import java.lang.ref.WeakReference

/**
 * Embedded [AdropWebView] that drives the banner web harness: it loads the ad HTML, forwards clicks
 * and impressions, and reports lifecycle metrics back to the owning [AdropBanner].
 */
internal class AdropBannerHost(
    context: Context,
    attrs: AttributeSet?,
    private val parentRef: WeakReference<AdropBanner>
) : AdropWebView(context, attrs) {
    /**
     * Resolved on every access, so it turns null once the banner is collected or destroy clears
     * the reference, and every listener dispatch then does nothing.
     */
    private val parent get() = parentRef.get()
    /**
     * Falls back to an empty string without a parent; an empty unit id makes trackImpression skip
     * tracking entirely.
     */
    private val contextId get() = parent?.contextId ?: ""
    private val unitId get() = parent?.unitId ?: ""

    /** The request that produced the currently installed creative, when known. */
    var requestAd: RequestAdQuery.RequestAd? = null

    /**
     * Set from the cached creative in loadAd; destinationURL reads it with an empty-string
     * fallback.
     */
    var destinationUrl: String? = null

    /**
     * Keyed by creative id so each creative reports at most one impression per host, however often
     * trackImpression fires; entries are never removed.
     */
    private val impressedIds = HashMap<String, Boolean>()

    /** Per-host attribute map. */
    val attributes = HashMap<String, Any>()

    /** Caches the current creative for orientation change handling. */
    fun cacheCreative() {
        val adUnitId = unitId
        // Stores the current requestAd, possibly null, under the unit id; loadAd checks the same
        // key to decide whether a request is needed.
        AdropOrientationManager.a(adUnitId, requestAd)
    }

    /**
     * Detaches the parent banner (so late JS callbacks become no-ops), then tears down the WebView.
     */
    override fun destroy() {
        // Clearing first means reportMetric work already queued on the executor finds no parent
        // and skips the listener.
        parentRef.clear()
        super.destroy()
    }

    /** Starts a full load/validation flow for the parent banner. */
    fun loadAd() {
        val iv = AdropInternal.h
        val configStatus = iv.a().g
        // Each failed check returns early through reportMetric with INVALID and a specific error
        // code, so the listener learns why no ad appeared.
        if (!configStatus) return reportMetric(AdropMetricCode.INVALID, AdropErrorCode.ERROR_CODE_NOT_TARGET_COUNTRY)

        try {
            iv.a().d()
        } catch (error: Exception) {
            return reportMetric(AdropMetricCode.INVALID, AdropErrorCode.ERROR_CODE_INITIALIZE)
        }

        // This task is queued before the activity check below, so it is submitted even when the
        // unit is then rejected as inactive.
        iv.a().b().a(tryAd(iv.a(), this@AdropBannerHost))

        // Applies only in production; any unit id containing the public test marker bypasses it.
        if (Adrop.isProduction() && !iv.a().c().g && !unitId.contains("PUBLIC_TEST_UNIT_ID")) {
            return reportMetric(AdropMetricCode.INVALID, AdropErrorCode.ERROR_CODE_AD_INACTIVE)
        }

        val adUnitId = unitId
        val isAdExist = AdropOrientationManager.b(adUnitId)
        // A cache miss queues a request task; a hit loads the stored creative at once and reports
        // VALID without a network request.
        if (!isAdExist) {
            iv.a().b().a(requestAdTask(iv.a(), this@AdropBannerHost))
            iv.a().c().b()
        } else {
            requestAd = AdropOrientationManager.a(adUnitId)
            destinationUrl = requestAd?.destinationURL
            // A missing creative loads an empty string into the template rather than aborting.
            loadHtml(requestAd?.creative ?: "")
            AdropOrientationManager.c(adUnitId)
            reportMetric(AdropMetricCode.VALID, null)
        }
    }

    val creativeId get() = StringUtils.a(requestAd?.id)

    /**
     * A missing size yields a 0.0 by 0.0 CreativeSize.
     */
    val creativeSize get() = CreativeSize(requestAd?.creativeSize?.w ?: 0.0, requestAd?.creativeSize?.h ?: 0.0)

    val destinationURL get() = destinationUrl ?: ""

    override fun createController(): MraidController = AdropBannerController(this@AdropBannerHost)

    /** Records an impression once per creative id. */
    fun trackImpression() {
        // Without a request there is no id to deduplicate on, so nothing is tracked.
        val id = requestAd?.id ?: return
        if (unitId.isNotEmpty() && impressedIds[id] != true) {
            impressedIds[id] = true
            AdropInternal.h.a().b().a(impressionTask(AdropInternal.h.a(), id, this@AdropBannerHost))
            reportMetric(AdropMetricCode.AD_IMPR, null)
        }
    }

    /** Dispatches a metric to the banner's listener. */
    fun reportMetric(metricCode: AdropMetricCode, errorCode: AdropErrorCode?)  {
        // Runs on the same executor as initWebView. INVALID with a null errorCode defaults to
        // ERROR_CODE_AD_NO_FILL, and metric codes other than the four listed are ignored.
        AdropInternal.h.a().e().execute {
            when (metricCode) {
                AdropMetricCode.VALID -> parent?.let { banner -> banner.listener?.onAdReceived(banner) }
                AdropMetricCode.INVALID -> parent?.let { banner -> banner.listener?.onAdFailedToReceive(banner, errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL) }
                AdropMetricCode.AD_IMPR -> parent?.let { banner -> banner.listener?.onAdImpression(banner) }
                AdropMetricCode.AD_CLICK -> parent?.let { banner -> banner.listener?.onAdClicked(banner) }
                else -> {}
            }
        }
    }

    /** Handles tap events */
    fun handleClick() {
        val requestAd = requestAd ?: return
        val adropInternal = AdropInternal.h.a()
        // Open the destination unless the publisher handles clicks itself
        val useCustomClick = parent?.useCustomClick ?: parent?.handleAdClickCustom ?: false
        if (!useCustomClick) {
            // A browserTarget of 0 or null tries an external ACTION_VIEW intent, with NEW_TASK
            // because the context may not be an activity. Any exception, such as no handling app,
            // falls back to UrlUtils.a; other targets go straight there.
            val inapp = requestAd.browserTarget ?: 0
            val context = context
            val destinationURL = destinationURL
            if (inapp == 0) {
                try {
                    val intentData = Uri.parse(destinationURL)
                    val intent = Intent(Intent.ACTION_VIEW, intentData)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }
                catch (error: Exception) {
                    UrlUtils.a(context, destinationURL)
                }
            }
            else {
                UrlUtils.a(context, destinationURL)
            }
        }

        // Track metrics
        adropInternal.b().a(clickTask(this, requestAd, adropInternal))
        reportMetric(AdropMetricCode.AD_CLICK, null)
    }

    /**
     * Loads an HTML fragment into the banner's web harness.
     *
     * @param content The response content
     */
    fun loadHtml(content: String) {
        // A fresh client and listener are built for every load.
        val adropWebViewClient = AdropBannerWebViewClient(this@AdropBannerHost)
        adropWebViewClient.listener = createWebViewClientListener(this@AdropBannerHost)
        val adropInternal = AdropInternal.h.a()
        val context = adropInternal.d()
        var emblaJsCode = ""
        try {
            // If the raw carousel resource cannot be read, the script tag stays empty and the
            // creative still loads.
            emblaJsCode = context.resources.openRawResource(R.raw.embla_carousel)
                .bufferedReader()
                .use { it.readText() }
        } catch (error: Exception) {
            /* suppress */
        }

        // Both the template and its marker come from the same object; replace substitutes every
        // occurrence of the marker with the carousel script followed by the creative.
        val modifiedContent = adropInternal.c().d.replace(adropInternal.c().e, "<script>$emblaJsCode</script>$content")
        // The player script is fetched only when the content check passes, and a null result
        // becomes empty, which leaves the template unpatched.
        val ECMAScript = if (AdPlayerScriptManager.a(content)) AdPlayerScriptManager.a(adropInternal.d(), adropInternal.c().i).orEmpty() else ""
        val patchedScript = if (ECMAScript.isNotEmpty()) "<script>$ECMAScript</script>" else ""

        var finalContent = ""
        if (patchedScript.isNotEmpty()) {
            // The inline player script goes before the closing head tag, and the external bundle
            // tag for the same version is removed so the page does not load the player from both
            // places.
            finalContent = modifiedContent.replace(
                "</head>", "$patchedScript</head>"
            ).replace(
                "<script src='https://cdn.jsdelivr.net/gh/example-vendor/dist@${adropInternal.c().i}/ad-player.bundled.min.js'></script>",
                ""
            )
        }
        else {
            finalContent = modifiedContent
        }

        // WebView setup is deferred to the executor rather than run in the caller's thread.
        adropInternal.e().execute { initWebView(adropWebViewClient, finalContent) }
    }

    /** Initializes a WebView for a given WebViewClient and HTML content. */
    private fun initWebView(client: WebViewClient, htmlContent: String) {
        settings.javaScriptEnabled = true
        webViewClient = client
        // JavaScript and the bridge must be in place before loading, so page script can call the
        // methods exposed under the name Android.
        addJavascriptInterface(this@AdropBannerHost, "Android")
        // The base URL gives the loaded HTML an https origin instead of a blank one.
        loadDataWithBaseURL("https://adnetwork.example", htmlContent, "text/html", "UTF-8", "")
    }

    /**
     * The Kotlin boolean is interpolated as a JavaScript literal. false blocks tracking and stops
     * autoplay; true unblocks and starts autoplay only if it is not already playing.
     */
    fun setTrackingEnabled(enabled: Boolean) {
        // Toggle the creative's tracking control
        val script = if (enabled) {
            "window.adTrackingControl.unblock();"
        } else {
            "window.adTrackingControl.block();"
        }
        evaluateJavascript(script) { result ->
        }

        // Start or stop the Embla carousel autoplay
        val simpleTimerScript = """
                javascript:(function() {
                    if (typeof emblaApi !== 'undefined' && emblaApi) {
                        var plugins = emblaApi.plugins();
                        
                        if (plugins && plugins.autoplay) {
                            if (!$enabled) {
                                plugins.autoplay.stop();
                            } else {
                                var isAlreadyPlaying = plugins.autoplay.isPlaying();
                                
                                if (!isAlreadyPlaying) {
                                    plugins.autoplay.play();
                                }
                            }
                        }
                    } else {
                        // Fallback: try to find embla in other ways
                        if (!$enabled) {
                            // Clear all intervals as fallback
                            for (var i = 1; i < 50; i++) {
                                window.clearInterval(i);
                            }
                        }
                    }
                })();
                """.trimIndent()

        evaluateJavascript(simpleTimerScript) {result ->
        }
    }

    /**
     * Notify the ad player about visibility changes
     */
    fun notifyVisibility(visible: Boolean) {
        // Does nothing in the page when the player has not defined the callback.
        val script = """
            javascript:(function() {
                if (typeof window.adPlayerVisibilityCallback === 'function') {
                    window.adPlayerVisibilityCallback($visible)
                }
            })()
            """.trimIndent()

        // post queues the call on the view's UI thread, so notifyVisibility can be called from any
        // thread.
        post {
            evaluateJavascript(script, null)
        }
    }

    @JavascriptInterface
    fun play() {
    }

    @JavascriptInterface
    fun pause() {
    }

}
