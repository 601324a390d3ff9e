/*
 * Tests the rewarded ad from load to close against the local ad server, covering its listener
 * callbacks, its reward handler, its player and its page bridge. Under Robolectric no page script
 * runs, so each load is finished by hand: finishPage fires page-finished on the newly preloaded
 * web view, and tests call the page's bridge object directly. show builds the screen from the
 * intent the ad started. Web view and player are looked up by transaction id in shared stores, so
 * every ad and screen a test creates is recorded and torn down after it.
 */
package io.adrop.ads.rewardedAd

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import androidx.media3.common.Player
import io.adrop.ads.AdServerRule
import io.adrop.ads.R
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.webview.AdropWebViewManager
import kr.belravik.caregiver.server.AdServer
import kr.belravik.caregiver.waitUntil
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class AdropRewardedAdTest {
    @get:Rule
    val rule = AdServerRule()

    private val host: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Listener callbacks and reward handlers may arrive off the test thread, so both lists are
     * copy-on-write and are read through waitUntil.
     */
    private val recorder = Recorder()
    private val rewards = CopyOnWriteArrayList<Pair<Int, Int>>()

    /** The stand-in's rewarded ad: its transaction id keys the web view and the player. */
    private val txId = "${AdServer.UNIT_REWARDED}:tx6_creative6"

    /**
     * Turns each listener callback into a short string, with the error code appended on failures,
     * so a whole call sequence can be compared with one assertEquals.
     */
    private class Recorder : AdropRewardedAdListener {
        val calls = CopyOnWriteArrayList<String>()
        override fun onAdReceived(ad: AdropRewardedAd) { calls += "received" }
        override fun onAdFailedToReceive(ad: AdropRewardedAd, errorCode: AdropErrorCode) { calls += "failed $errorCode" }
        override fun onAdDidPresentFullScreen(ad: AdropRewardedAd) { calls += "presented" }
        override fun onAdFailedToShowFullScreen(ad: AdropRewardedAd, errorCode: AdropErrorCode) { calls += "notShown $errorCode" }
        override fun onAdDidDismissFullScreen(ad: AdropRewardedAd) { calls += "dismissed" }
        override fun onAdImpression(ad: AdropRewardedAd) { calls += "impression" }
        override fun onAdClicked(ad: AdropRewardedAd) { calls += "clicked" }
    }

    /**
     * Every ad made by newAd and every screen built by show is kept here so that release can reach
     * them after each test.
     */
    private val ads = mutableListOf<AdropRewardedAd>()
    private val screens = mutableListOf<ActivityController<AdropRewardedAdActivity>>()

    /** Stops the screens' timers and releases the ads' players and web views, which outlive a test otherwise. */
    @After
    fun release() {
        screens.forEach { it.pause() }
        ads.forEach { it.destroy() }
    }

    private fun newAd(unit: String) = AdropRewardedAd(host, unit).apply { rewardedAdListener = recorder; ads += this }

    /** Robolectric has no web engine: plays the page-finished of the creative preloaded after old. */
    private fun finishPage(tx: String, old: WebView?) {
        waitUntil { AdropWebViewManager.getWebView(tx).let { it != null && it !== old } }
        val webView = AdropWebViewManager.getWebView(tx)!!
        shadowOf(webView).webViewClient.onPageFinished(webView, null)
    }

    /**
     * Takes the call count and the web view already stored under tx before loading. finishPage
     * then waits for the fresh preload, and the method returns on the first new callback, whether
     * that is received or failed.
     */
    private fun load(unit: String = AdServer.UNIT_REWARDED, tx: String = txId): AdropRewardedAd {
        val calls = recorder.calls.size
        val old = AdropWebViewManager.getWebView(tx)
        val ad = newAd(unit).apply { load() }
        finishPage(tx, old)
        waitUntil { recorder.calls.size > calls }
        return ad
    }

    /** Shows the loaded ad and opens the screen it starts. */
    private fun show(ad: AdropRewardedAd): AdropRewardedAdActivity {
        // Each granted reward is appended as a type-to-amount pair.
        ad.show(host) { type, amount -> rewards += type to amount }
        // Robolectric records the started intent without launching it, so the screen is built from
        // that intent here.
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(AdropRewardedAdActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(AdropRewardedAdActivity::class.java, intent).setup().also { screens += it }.get()
        waitUntil { "presented" in recorder.calls }
        return screen
    }

    /**
     * Fetches the object the screen registered on the ad's web view under the JavaScript name
     * AdropRewardedAd. Its calls take effect through the main looper, which is why every call is
     * followed by idle.
     */
    private fun bridge() = shadowOf(AdropWebViewManager.getWebView(txId)).getJavascriptInterface("AdropRewardedAd")
        as AdropRewardedAdWebView.Bridge

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun rewardedAdLoadsPlaysItsVideoAndThePageEarnsTheReward() {
        val ad = load()
        val request = rule.server.received.first { it.getString("operationName") == "RequestAd" }
        assertEquals(AdServer.UNIT_REWARDED, request.getJSONObject("variables").getJSONObject("input").getString("unit"))
        assertEquals(listOf("received"), recorder.calls)
        assertTrue(ad.isLoaded())

        // The load callback prepared a paused player on the served HLS video: it fetches the
        // playlist and its timed-text segment and is ready with their 2 s.
        val playerView = PlayerReleaser.getPlayerView(txId)!!
        val player = playerView.player!!
        assertTrue(player.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("/media/rewarded.m3u8"))
        assertFalse(player.playWhenReady)
        // The player becomes ready on the looper clock that waitUntil advances, so the 2000 ms
        // duration is read only after READY.
        waitUntil { player.playbackState == Player.STATE_READY }
        assertEquals(2000, player.duration)

        val screen = show(ad)
        val container = screen.findViewById<ViewGroup>(R.id.rewarded_container)
        // Order matters: the player is child 0, below the web view, which is drawn over it.
        assertEquals(listOf(playerView, AdropWebViewManager.getWebView(txId)), (0 until container.childCount).map { container.getChildAt(it) })
        // The impression must be seen both by the listener and by the server, as an AD_IMPR event
        // keyed by unit and transaction id.
        waitUntil { "impression" in recorder.calls && rule.server.events.contains("AD_IMPR ${AdServer.UNIT_REWARDED}@$txId") }

        // The page asks for the reward through the bridge; the handler gets its type and amount.
        val page = shadowOf(AdropWebViewManager.getWebView(txId)).lastLoadDataWithBaseURL.data
        assertTrue(page.contains("AdropRewardedAd.requestReward(1, 100)"))
        // Called directly because no page script runs here; the page text above only shows that
        // the page would make this call.
        bridge().requestReward(1, 100)
        idle()
        assertEquals(listOf(1 to 100), rewards)

        // The video plays to its end on Robolectric's clock (no decoder is needed for its text
        // track); the screen then releases the player, and back closes.
        waitUntil { playerView.player == null }
        // Before the player is dropped, the screen has pushed the remaining time into the page
        // through updateRemainTime.
        assertTrue(shadowOf(AdropWebViewManager.getWebView(txId)).lastEvaluatedJavascript.contains("updateRemainTime("))
        screen.onBackPressed()
        idle()
        assertTrue(screen.isFinishing)
        assertEquals("dismissed", recorder.calls.last())
        // Closing removes both objects stored under txId.
        assertNull(AdropWebViewManager.getWebView(txId))
        assertNull(PlayerReleaser.getPlayerView(txId))
    }

    @Test
    fun backIsHeldWhileTheVideoPlaysUnlessAViewIsMissing() {
        val ad = load()
        val screen = show(ad)
        // While the video still plays, back is swallowed and the screen stays open.
        screen.onBackPressed()
        idle()
        assertFalse(screen.isFinishing)

        // The host destroys the ad while it shows: its web view and player go, and back closes.
        ad.destroy()
        // No idle is needed: once the views are gone, back finishes the screen at once.
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun closeClickAndMuteReachTheListenerAndThePlayer() {
        val ad = load()
        val screen = show(ad)
        val player = PlayerReleaser.getPlayerView(txId)!!.player!!
        // Mute sets the player volume to 0, and unmute sets it back to 1.
        bridge().requestMute(true)
        idle()
        assertEquals(0f, player.volume)
        bridge().requestMute(false)
        idle()
        assertEquals(1f, player.volume)

        // Browser target 0: the page's URL opens outside the app, and the click is reported.
        bridge().requestClick("https://example.org/reward")
        idle()
        assertTrue("clicked" in recorder.calls)
        val opened = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.org/reward", opened.dataString)

        // The page never asked for a reward here, so closing leaves rewards empty and only reports
        // dismissed.
        bridge().requestClose()
        idle()
        assertTrue(screen.isFinishing)
        assertEquals("dismissed", recorder.calls.last())
        assertNull(AdropWebViewManager.getWebView(txId))
        assertNull(PlayerReleaser.getPlayerView(txId))
        waitUntil { rule.server.events.contains("AD_CLICK ${AdServer.UNIT_REWARDED}@$txId") }
        assertTrue(rewards.isEmpty())
        // An ad that has already been shown is refused a second show with ERROR_CODE_AD_SHOWN.
        ad.show(host) { _, _ -> }
        waitUntil { "notShown ERROR_CODE_AD_SHOWN" in recorder.calls }
    }

    @Test
    fun loadAndShowErrorsReportTheirCodes() {
        // Each step waits for an exact callback count, which ties every error to one call. An
        // empty unit fails as INVALID_UNIT and showing an unloaded ad fails as AD_EMPTY, for 2
        // calls.
        newAd("").load()
        newAd(AdServer.UNIT_REWARDED).show(host) { _, _ -> }
        waitUntil { recorder.calls.size == 2 }
        assertEquals(listOf("failed ERROR_CODE_INVALID_UNIT", "notShown ERROR_CODE_AD_EMPTY"), recorder.calls)

        // No fill; a popup ad is not a rewarded ad, so it is refused after its page has loaded.
        val unknown = newAd("no_such_unit").apply { load() }
        waitUntil { recorder.calls.size == 3 }
        // load waits past call 3, so it returns on call 4, the popup's NO_FILL.
        val popup = load(AdServer.UNIT_BOTTOM, "${AdServer.UNIT_BOTTOM}:tx1_creative1")
        assertEquals(listOf("failed ERROR_CODE_AD_NO_FILL", "failed ERROR_CODE_AD_NO_FILL"), recorder.calls.drop(2))
        assertFalse(unknown.isLoaded() || popup.isLoaded())

        // A second load while loading, and one while an ad is held.
        val old = AdropWebViewManager.getWebView(txId)
        // The second load comes before the page finishes and fails as AD_LOADING (call 5).
        // Finishing the page gives received (call 6), and a load on the held ad fails as
        // AD_LOAD_DUPLICATED (call 7).
        val ad = newAd(AdServer.UNIT_REWARDED).apply { load(); load() }
        waitUntil { recorder.calls.size == 5 }
        finishPage(txId, old)
        waitUntil { recorder.calls.size == 6 }
        ad.load()
        waitUntil { recorder.calls.size == 7 }
        assertEquals(listOf("failed ERROR_CODE_AD_LOADING", "received", "failed ERROR_CODE_AD_LOAD_DUPLICATED"), recorder.calls.drop(4))

        // Points the SDK at loopback port 1, where the load ends as ERROR_CODE_NETWORK (call 8).
        System.setProperty("adrop.endpoint", "http://127.0.0.1:1/graphql")
        newAd(AdServer.UNIT_REWARDED).load()
        waitUntil { recorder.calls.size == 8 }
        assertEquals("failed ERROR_CODE_NETWORK", recorder.calls.last())
    }
}
