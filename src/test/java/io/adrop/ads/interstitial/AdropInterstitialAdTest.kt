/*
 * Checks an interstitial ad's life against the local AdServer: load, show, impression, clicks and
 * close. It also covers each error code that the load and show guards report, and the 30-second
 * back hold. The Recorder turns every callback into a string, so order and counts can be asserted.
 * The helpers replay the page-finished event that Robolectric cannot produce and open the screen
 * activity that show starts. Server events read as "ACTION unit@txId".
 */
package io.adrop.ads.interstitial

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import io.adrop.ads.AdServerRule
import io.adrop.ads.Adrop
import io.adrop.ads.AdropInternal
import io.adrop.ads.R
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.webview.AdropWebViewManager
import kr.belravik.caregiver.server.AdServer.Companion.UNIT_INTERSTITIAL
import kr.belravik.caregiver.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

// Instrumented, so the screen reads Robolectric's clock and the back hold can be timed.
@Config(instrumentedPackages = ["io.adrop.ads.interstitial"])
@RunWith(RobolectricTestRunner::class)
class AdropInterstitialAdTest {
    @get:Rule
    val rule = AdServerRule()

    /**
     * Ads are created with and shown from this activity; its started intents are how the test sees
     * show and click.
     */
    private val host: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private class Recorder : AdropInterstitialAdListener {
        // Callbacks may arrive from SDK threads while the test reads, so the list allows
        // concurrent appends and iteration.
        val calls = CopyOnWriteArrayList<String>()
        override fun onAdReceived(ad: AdropInterstitialAd) { calls += "received" }
        override fun onAdFailedToReceive(ad: AdropInterstitialAd, errorCode: AdropErrorCode) { calls += "failed $errorCode" }
        override fun onAdDidPresentFullScreen(ad: AdropInterstitialAd) { calls += "presented" }
        override fun onAdFailedToShowFullScreen(ad: AdropInterstitialAd, errorCode: AdropErrorCode) { calls += "notShown $errorCode" }
        override fun onAdDidDismissFullScreen(ad: AdropInterstitialAd) { calls += "dismissed" }
        override fun onAdImpression(ad: AdropInterstitialAd) { calls += "impression" }
        override fun onAdClicked(ad: AdropInterstitialAd) { calls += "clicked" }
    }

    private fun newAd(unit: String, recorder: Recorder) =
        AdropInterstitialAd(host, unit).apply { interstitialAdListener = recorder }

    private fun webViewOf(ad: AdropInterstitialAd) =
        AdropWebViewManager.getWebView(ad.adropInterstitialAdImpl!!.requestAd!!.id) as AdropInterstitialAdWebView

    /** Robolectric has no web engine: plays the preloaded creative's page-finished. */
    private fun finishPage(ad: AdropInterstitialAd) {
        waitUntil { ad.isLoaded }
        val webView = webViewOf(ad)
        shadowOf(webView).webViewClient.onPageFinished(webView, null)
    }

    private fun loaded(recorder: Recorder) = newAd(UNIT_INTERSTITIAL, recorder).apply {
        load()
        finishPage(this)
        // Received is awaited after the page-finished replay, so callers get an ad that is ready
        // to show.
        waitUntil { "received" in recorder.calls }
    }

    /** Shows the ad as the app does and opens the screen it starts. */
    private fun showScreen(ad: AdropInterstitialAd): AdropInterstitialAdActivity {
        ad.show(host)
        return Robolectric.buildActivity(AdropInterstitialAdActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    private fun eventsOf(action: String, unit: String = UNIT_INTERSTITIAL) =
        rule.server.events.filter { it.startsWith("$action $unit") }

    @Test
    fun interstitialLoadsShowsCountsImpressionOpensClicksAndCloses() {
        val recorder = Recorder()
        val ad = loaded(recorder)
        // The first RequestAd operation must name the interstitial unit in its input.
        val request = rule.server.received.first { it.getString("operationName") == "RequestAd" }
        assertEquals(UNIT_INTERSTITIAL, request.getJSONObject("variables").getJSONObject("input").getString("unit"))
        val txId = ad.adropInterstitialAdImpl!!.requestAd!!.id
        assertEquals("creative5", ad.getCreativeId())

        val screen = showScreen(ad)
        val webView = webViewOf(ad)
        // The preloaded WebView is moved into the screen's container rather than a new one being
        // made.
        assertSame(screen.findViewById<View>(R.id.interstitial_container), webView.parent)
        waitUntil { "impression" in recorder.calls && eventsOf("AD_IMPR").isNotEmpty() }
        // Presented and impression arrive only once the screen exists, in that order after
        // received.
        assertEquals(listOf("received", "presented", "impression"), recorder.calls)
        assertEquals(listOf("AD_IMPR $UNIT_INTERSTITIAL@$txId"), eventsOf("AD_IMPR"))

        // The page asks through its JS object: each click opens its URL, reported once; close dismisses.
        val page = shadowOf(webView).getJavascriptInterface("Android") as AdropInterstitialAdWebView
        // Clicks twice: each click opens its URL as an ACTION_VIEW intent from the host, yet the
        // click is reported only once.
        repeat(2) {
            page.click("https://example.org/guide")
            // Opening happens asynchronously, so the loop waits until an intent is queued before
            // taking it.
            waitUntil { shadowOf(host).peekNextStartedActivity() != null }
            val opened = shadowOf(host).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals("https://example.org/guide", opened.dataString)
        }
        waitUntil { "clicked" in recorder.calls && eventsOf("AD_CLICK").isNotEmpty() }
        // Closing from the page dismisses the ad, finishes the screen and drops the WebView from
        // the manager.
        page.close()
        waitUntil { "dismissed" in recorder.calls }
        assertEquals(1, recorder.calls.count { it == "clicked" })
        assertEquals(listOf("AD_CLICK $UNIT_INTERSTITIAL@$txId"), eventsOf("AD_CLICK"))
        assertTrue(screen.isFinishing)
        assertNull(AdropWebViewManager.getWebView(txId))
    }

    @Test
    fun loadGuardsAndNoFillReportTheirErrorCodes() {
        val recorder = Recorder()
        // The SDK holds ads weakly, so the test keeps them as the app does.
        val empty = newAd("", recorder).apply { load() }
        // A second load while the first is still pending reports AD_LOADING.
        val ad = newAd(UNIT_INTERSTITIAL, recorder).apply { load(); load() }
        // An unknown unit gets no fill from the server.
        val unknown = newAd("no_such_unit", recorder).apply { load() }
        finishPage(ad)
        // The four calls are invalid unit, loading, no fill and received; their order depends on
        // timing, hence the comparison as a set.
        waitUntil { recorder.calls.size == 4 }
        // Loading an ad that already holds one reports AD_LOAD_DUPLICATED.
        ad.load()
        waitUntil { recorder.calls.size == 5 }
        assertEquals(
            setOf("failed ERROR_CODE_INVALID_UNIT", "failed ERROR_CODE_AD_LOADING", "failed ERROR_CODE_AD_NO_FILL",
                "received", "failed ERROR_CODE_AD_LOAD_DUPLICATED"),
            recorder.calls.toSet())
        assertFalse(empty.isLoaded || unknown.isLoaded)
    }

    @Test
    fun anInactiveConfigRefusesTheLoadInProductionButTheAttemptIsReported() {
        // The server now answers configs as inactive; setUID forces a sync so that the SDK picks
        // this up.
        rule.server.active = false
        Adrop.setUID("user-1")
        waitUntil { !AdropInternal.getInstance().config.active }
        val recorder = Recorder()
        val ad = newAd(UNIT_INTERSTITIAL, recorder).apply { load() }
        // A refused load still sends a TRY_AD event, so the wait covers both.
        waitUntil { recorder.calls.isNotEmpty() && eventsOf("TRY_AD").isNotEmpty() }
        assertEquals(listOf("failed ERROR_CODE_AD_INACTIVE"), recorder.calls)
        assertFalse(ad.isLoaded)
    }

    @Test
    fun backIsHeldForThirtySecondsWhileTheAdShows() {
        val recorder = Recorder()
        val screen = showScreen(loaded(recorder))
        // Back presses in the first 29 seconds of the main looper's clock are ignored.
        screen.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29))
        screen.onBackPressed()
        assertFalse(screen.isFinishing)
        // After 30 seconds in all, the hold ends and the next back press closes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        screen.onBackPressed()
        waitUntil { "dismissed" in recorder.calls }
        assertTrue(screen.isFinishing)
    }

    @Test
    fun showBeforeALoadWhileLoadingAndASecondTimeReportsItsError() {
        val recorder = Recorder()
        // Show before any load reports AD_EMPTY; show right after load, before received, reports
        // AD_LOADING.
        val empty = newAd(UNIT_INTERSTITIAL, recorder).apply { show(host) }
        val ad = newAd(UNIT_INTERSTITIAL, recorder).apply { load(); show(host) }
        finishPage(ad)
        waitUntil { "received" in recorder.calls }
        // This show succeeds and starts the screen, which is never built here, so no presented
        // call is recorded; the next show reports AD_SHOWN.
        ad.show(host)
        ad.show(host)
        waitUntil { recorder.calls.size == 4 }
        assertEquals(listOf("notShown ERROR_CODE_AD_EMPTY", "notShown ERROR_CODE_AD_LOADING", "received",
            "notShown ERROR_CODE_AD_SHOWN"), recorder.calls)
        assertFalse(empty.isLoaded)
    }
}
