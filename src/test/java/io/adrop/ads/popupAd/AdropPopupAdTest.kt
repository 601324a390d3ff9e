/*
 * Checks popup ads against the local AdServer. It covers load, show, impression, clicks, hide for
 * today, and the close, snooze-close and dim taps, plus the error codes of the load and show
 * guards. A Recorder can show each received ad from its callback, as the app does. The helpers
 * replay page-finished for every creative and build the popup activity that show starts.
 * Controllers are kept so their timers can be paused after each test.
 */
package io.adrop.ads.popupAd

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import io.adrop.ads.AdServerRule
import io.adrop.ads.Adrop
import io.adrop.ads.AdropInternal
import io.adrop.ads.R
import io.adrop.ads.model.AdropErrorCode
import kr.belravik.caregiver.waitUntil
import io.adrop.ads.webview.AdropWebViewManager
import kr.belravik.caregiver.server.AdServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class AdropPopupAdTest {
    @get:Rule
    val rule = AdServerRule()

    private val host: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Every popup controller that is built is kept here so that pausePopups can pause it.
     */
    private val popups = mutableListOf<ActivityController<AdropPopupAdActivity>>()

    /** Stops the popups' timers, so they report nothing to later tests. */
    @After
    fun pausePopups() = popups.forEach { it.pause() }

    /** Records the callbacks; with show set, it shows a received ad as the app's listener does. */
    private inner class Recorder(private val show: Boolean) : AdropPopupAdListener, AdropPopupAdCloseListener {
        val calls = CopyOnWriteArrayList<String>()
        override fun onAdReceived(ad: AdropPopupAd) {
            calls += "received"
            // Showing from inside onAdReceived lets showPopup take the started intent straight
            // after received.
            if (show) ad.show(host)
        }
        override fun onAdFailedToReceive(ad: AdropPopupAd, errorCode: AdropErrorCode) { calls += "failed $errorCode" }
        override fun onAdDidPresentFullScreen(ad: AdropPopupAd) { calls += "presented" }
        override fun onAdFailedToShowFullScreen(ad: AdropPopupAd, errorCode: AdropErrorCode) { calls += "notShown $errorCode" }
        override fun onAdDidDismissFullScreen(ad: AdropPopupAd) { calls += "dismissed" }
        override fun onAdImpression(ad: AdropPopupAd) { calls += "impression" }
        override fun onAdClicked(ad: AdropPopupAd) { calls += "clicked" }
        override fun onDimClicked(ad: AdropPopupAd) { calls += "dim" }
        override fun onTodayOffClicked(ad: AdropPopupAd) { calls += "todayOff" }
        override fun onClosed(ad: AdropPopupAd) { calls += "closed" }
    }

    private fun newAd(unit: String, recorder: Recorder) =
        AdropPopupAd(host, unit).apply { popupAdListener = recorder; closeListener = recorder }

    /** Robolectric has no web engine: plays its page-finished for each preloaded creative. */
    private fun finishPages(ad: AdropPopupAd) {
        waitUntil { ad.isLoaded }
        // A popup ad may hold several creatives, each with its own WebView keyed by its id, and
        // every one of them needs its page finished.
        ad.adropPopupAdImpl!!.creatives.forEach {
            val webView = AdropWebViewManager.getWebView(it.id)!!
            shadowOf(webView).webViewClient.onPageFinished(webView, null)
        }
    }

    /** Loads the unit, lets the recorder show it and opens the popup activity it starts. */
    private fun showPopup(unit: String, recorder: Recorder): Pair<AdropPopupAd, AdropPopupAdActivity> {
        val ad = newAd(unit, recorder).apply { load() }
        finishPages(ad)
        waitUntil { "received" in recorder.calls }
        // The intent that show started from the host; building an activity from it is what
        // presents the popup.
        val intent = shadowOf(host).nextStartedActivity
        val popup = Robolectric.buildActivity(AdropPopupAdActivity::class.java, intent).setup().also { popups += it }.get()
        waitUntil { "presented" in recorder.calls }
        return ad to popup
    }

    // Popups of earlier tests may still report to this test's server: read one unit's events.
    private fun eventsOf(action: String, unit: String = AdServer.UNIT_BOTTOM) =
        rule.server.events.filter { it.startsWith("$action $unit") }

    @Test
    fun popupLoadsShowsCountsImpressionOpensClicksAndHidesForToday() {
        val recorder = Recorder(show = true)
        val (ad, popup) = showPopup(AdServer.UNIT_BOTTOM, recorder)
        // This unit serves exactly one creative, whose id events carry after the @.
        val adId = ad.adropPopupAdImpl!!.creatives.single().id
        // Popups use the RequestAds operation, with the unit in its input.
        val request = rule.server.received.first { it.getString("operationName") == "RequestAds" }
        assertEquals(AdServer.UNIT_BOTTOM, request.getJSONObject("variables").getJSONObject("input").getString("unit"))

        // The visible page reports one impression and opens nothing.
        waitUntil { eventsOf("AD_IMPR").isNotEmpty() && "impression" in recorder.calls }
        assertEquals(listOf("AD_IMPR ${AdServer.UNIT_BOTTOM}@$adId"), eventsOf("AD_IMPR"))
        assertTrue(eventsOf("AD_CLICK").isEmpty())
        // The impression alone starts nothing on the host.
        assertNull(shadowOf(host).nextStartedActivity)
        assertEquals("creative1", ad.creativeId)

        // Each tap opens the destination outside (browserTarget 0); the click is reported once.
        val webView = AdropWebViewManager.getWebView(adId)!!
        webView.performClick()
        waitUntil { eventsOf("AD_CLICK").isNotEmpty() && "clicked" in recorder.calls }
        // The first tap's intent is taken now; the second is awaited separately, since the wait
        // above does not cover it.
        val opened = mutableListOf(shadowOf(host).nextStartedActivity)
        webView.performClick()
        waitUntil { shadowOf(host).peekNextStartedActivity() != null }
        opened += shadowOf(host).nextStartedActivity
        opened.forEach {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://example.org/news", it.dataString)
        }
        // Two taps give two intents, but only one clicked callback and one AD_CLICK event.
        assertEquals(1, recorder.calls.count { it == "clicked" })
        assertEquals(1, eventsOf("AD_CLICK").size)

        // Hide for today: stored for the unit, reported, and the popup closes.
        popup.findViewById<TextView>(R.id.adrop_popup_ad_hide_for_today).performClick()
        waitUntil { "dismissed" in recorder.calls && eventsOf("POPUP_TODAY_OFF").isNotEmpty() }
        assertTrue("todayOff" in recorder.calls)
        assertTrue(popup.isFinishing)

        val again = Recorder(show = false)
        // A fresh ad for the same unit now fails at once with HIDE_FOR_TODAY and loads nothing.
        val hidden = newAd(AdServer.UNIT_BOTTOM, again).apply { load() }
        waitUntil { again.calls.isNotEmpty() }
        assertFalse(hidden.isLoaded)
        assertEquals(listOf("failed ERROR_CODE_AD_HIDE_FOR_TODAY"), again.calls)

        // destroy unloads the ad and removes its WebView from the manager.
        ad.destroy()
        assertFalse(ad.isLoaded)
        assertNull(AdropWebViewManager.getWebView(adId))
    }

    @Test
    fun centredPopupHidesOnlyTheVisibleCampaignForToday() {
        val recorder = Recorder(show = true)
        val (ad, popup) = showPopup(AdServer.UNIT_CENTER, recorder)
        // The centred unit shows the close button and the page counter.
        assertEquals(View.VISIBLE, popup.findViewById<View>(R.id.adrop_popup_ad_close).visibility)
        assertEquals(View.VISIBLE, popup.findViewById<View>(R.id.adrop_popup_ad_count).visibility)
        // The size label shows 2, the number of creatives this unit serves.
        assertEquals("2", popup.findViewById<TextView>(R.id.adrop_popup_ad_size).text)
        // The 360 dp creative on this 320 dp screen: the card keeps within the 16 dp margins.
        val metrics = popup.resources.displayMetrics
        // The width is the screen width minus two 16 dp margins, each truncated to px: at density
        // 1 that is 320 - 2 x 16 = 288 px.
        assertEquals(metrics.widthPixels - 2 * (16 * metrics.density).toInt(),
            popup.findViewById<View>(R.id.adrop_popup_ad_content_wrapper).layoutParams.width)

        // Hide for today here hides only the campaign on screen.
        popup.findViewById<TextView>(R.id.adrop_popup_ad_hide_for_today).performClick()
        waitUntil { "dismissed" in recorder.calls && "todayOff" in recorder.calls }

        val again = Recorder(show = false)
        val next = newAd(AdServer.UNIT_CENTER, again).apply { load() }
        finishPages(next)
        waitUntil { "received" in again.calls }
        // The next load gets only the other creative, and the first ad stays loaded.
        assertEquals(1, next.adropPopupAdImpl!!.creatives.size)
        assertTrue(ad.isLoaded)
    }

    @Test
    fun closeButtonSnoozeCloseAndDimTapCloseThePopupAndATapOpensInApp() {
        val first = Recorder(show = true)
        val (ad, popup) = showPopup(AdServer.UNIT_CENTER, first)
        // A tap on this unit opens the destination inside the app: the started intent carries it
        // as the quest URL extra.
        AdropWebViewManager.getWebView(ad.adropPopupAdImpl!!.creatives.first().id)!!.performClick()
        waitUntil { "clicked" in first.calls }
        assertEquals("https://example.org/benefit",
            shadowOf(host).nextStartedActivity.getStringExtra("ADROP_QUEST_DESTINATION_URL"))
        // The close button dismisses the popup without a dim report.
        popup.findViewById<View>(R.id.adrop_popup_ad_close).performClick()
        waitUntil { "dismissed" in first.calls }
        assertFalse("dim" in first.calls)
        // destroy frees this ad's WebViews before the next popup of the same unit is shown.
        ad.destroy()

        val second = Recorder(show = true)
        val (dimmedAd, dimmed) = showPopup(AdServer.UNIT_CENTER, second)
        // A tap on the dimmed container dismisses the popup and reports dim but not closed, and
        // the ad stays loaded.
        dimmed.findViewById<View>(R.id.adrop_popup_ad_container).performClick()
        waitUntil { "dismissed" in second.calls && "dim" in second.calls }
        assertTrue(dimmedAd.isLoaded)
        assertFalse("closed" in second.calls)

        // The snooze bar's close reports a close, not a dim tap.
        val third = Recorder(show = true)
        val snoozed = showPopup(AdServer.UNIT_BOTTOM, third).second
        snoozed.findViewById<View>(R.id.adrop_popup_ad_snooze_close).performClick()
        waitUntil { "dismissed" in third.calls && "closed" in third.calls }
        assertFalse("dim" in third.calls)
    }

    @Test
    fun loadGuardsReportTheirErrorCodes() {
        val recorder = Recorder(show = false)
        // The SDK holds ads weakly, so the test keeps them as the app does.
        val empty = newAd("", recorder).apply { load() }
        // A second load while the first is pending reports AD_LOADING.
        val loading = newAd(AdServer.UNIT_BOTTOM, recorder).apply { load(); load() }
        val unknown = newAd("no_such_unit", recorder).apply { load() }
        finishPages(loading)
        // The four calls arrive in timing order, hence the comparison as a set; the reload below
        // adds AD_LOAD_DUPLICATED.
        waitUntil { recorder.calls.size == 4 }
        loading.load()
        waitUntil { recorder.calls.size == 5 }
        assertEquals(
            setOf("failed ERROR_CODE_INVALID_UNIT", "failed ERROR_CODE_AD_LOADING", "failed ERROR_CODE_AD_NO_FILL",
                "received", "failed ERROR_CODE_AD_LOAD_DUPLICATED"),
            recorder.calls.toSet())
        // The empty-unit ad keeps an empty unitId, and the unknown unit got no creative ids.
        assertTrue(empty.unitId.isEmpty() && unknown.creativeIds.isEmpty())
    }

    @Test
    fun anInactiveRemoteConfigBlocksLoadingInProductionExceptForTestUnits() {
        rule.server.active = false
        Adrop.setUID("user-1")
        waitUntil { !AdropInternal.getInstance().config.active }
        val recorder = Recorder(show = false)
        // The normal unit is refused with AD_INACTIVE.
        val inactive = newAd(AdServer.UNIT_BOTTOM, recorder).apply { load() }
        waitUntil { recorder.calls.isNotEmpty() }
        // A public test unit skips the inactive check, but this server has nothing for it, so it
        // gets no fill.
        val testUnit = newAd("PUBLIC_TEST_UNIT_ID_1", recorder).apply { load() }
        waitUntil { recorder.calls.size == 2 }
        assertFalse(inactive.isLoaded || testUnit.isLoaded)
        assertEquals(listOf("failed ERROR_CODE_AD_INACTIVE", "failed ERROR_CODE_AD_NO_FILL"), recorder.calls)
        // Both attempts send a TRY_AD event, one under each unit.
        waitUntil { eventsOf("TRY_AD").size + eventsOf("TRY_AD", "PUBLIC_TEST_UNIT_ID_1").size == 2 }
    }

    @Test
    fun showGuardsReportTheirErrorCodes() {
        val recorder = Recorder(show = false)
        val empty = newAd(AdServer.UNIT_BOTTOM, recorder).apply { show(host) }
        val ad = newAd(AdServer.UNIT_BOTTOM, recorder).apply { load(); show(host) }
        finishPages(ad)
        waitUntil { "received" in recorder.calls }
        // Landscape qualifiers make show report LANDSCAPE_UNSUPPORTED; the qualifiers are set back
        // to portrait for the rest.
        RuntimeEnvironment.setQualifiers("+land")
        ad.show(host)
        RuntimeEnvironment.setQualifiers("+port")
        // This show succeeds and starts a popup that is never built, so no presented call is
        // recorded; the next show reports AD_SHOWN.
        ad.show(host)
        ad.show(host)
        waitUntil { recorder.calls.size == 5 }
        assertEquals(listOf("notShown ERROR_CODE_AD_EMPTY", "notShown ERROR_CODE_AD_LOADING", "received",
            "notShown ERROR_CODE_LANDSCAPE_UNSUPPORTED", "notShown ERROR_CODE_AD_SHOWN"), recorder.calls)
        assertFalse(empty.isLoaded)
    }
}
