/*
 * Tests the splash screen that stands in front of the host's launcher activity. The screen shows
 * the splash unit's image if the ad and its image arrive within the request timeout, reports the
 * impression, validity and close, and then always starts MainActivity. Ads are cached on disk, so
 * a later launch can show one while the server stays silent. silentServer and a closed port
 * produce the hung and refused cases, and sdkCallsEnded makes sure no SDK call is still pending
 * when the next test starts.
 */
package io.adrop.ads.splash

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.widget.ImageView
import io.adrop.ads.AdServerRule
import io.adrop.ads.AdropInternal
import io.adrop.ads.R
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import kr.belravik.caregiver.server.AdServer
import kr.belravik.caregiver.ui.MainActivity
import kotlinx.coroutines.job
import kr.belravik.caregiver.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdropSplashAdActivityTest {
    @get:Rule
    val rule = AdServerRule()

    private val app = RuntimeEnvironment.getApplication()

    /** Starts the screen as a launcher starts the host's launcher activity. */
    private fun launch(extra: String? = null): AdropSplashAdActivity {
        // ACTION_MAIN with CATEGORY_LAUNCHER matches a launcher start, and the optional link extra
        // matches a push tap.
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        extra?.let { intent.putExtra("link", it) }
        return Robolectric.buildActivity(AdropSplashAdActivity::class.java, intent).setup().get()
    }

    /**
     * Null until the screen has put a bitmap into its image view, so this also serves as the
     * shown-or-not check.
     */
    private fun shownImage(splash: AdropSplashAdActivity) =
        (splash.findViewById<ImageView>(R.id.adrop_splash_ad_image)?.drawable as? BitmapDrawable)?.bitmap

    /** Waits for the screen to finish; it has started the app's launcher with the launch's action. */
    private fun nextActivity(splash: AdropSplashAdActivity): Intent {
        waitUntil { splash.isFinishing }
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertEquals(Intent.ACTION_MAIN, next.action)
        return next
    }

    /**
     * Matches on the action and the splash unit prefix, so events for other units never count.
     */
    private fun eventsOf(action: String) = rule.server.events.filter { it.startsWith("$action ${AdServer.UNIT_SPLASH}") }

    /** Runs the block with the SDK pointed at a port that takes connections and never answers. */
    private fun silentServer(block: () -> Unit) {
        // Port 0 takes a free port. The backlog lets the system accept connections while nothing
        // reads them, so requests hang instead of failing.
        ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use {
            System.setProperty("adrop.endpoint", "http://127.0.0.1:${it.localPort}/graphql")
            block()
        }
        // Runs after the socket has closed, when the hung calls can fail and end.
        sdkCallsEnded()
    }

    /** The SDK's calls still waiting fail once their port is closed; none is left for a later test. */
    private fun sdkCallsEnded() = waitUntil { AdropInternal.getInstance().scope.coroutineContext.job.children.none() }

    @Test
    fun launchShowsTheUnitsImageReportsTheImpressionGoesOnAndCachesTheAdForTheNextLaunch() {
        val splash = launch()
        // Shown only when the request and the image came within the request timeout.
        waitUntil { shownImage(splash) != null }
        val request = rule.server.received.first { it.getString("operationName") == "RequestAds" }
        assertEquals(AdServer.UNIT_SPLASH, request.getJSONObject("variables").getJSONObject("input").getString("unit"))
        // distinct allows TRY_AD to be sent more than once, but only for the splash unit.
        assertEquals(listOf("TRY_AD ${AdServer.UNIT_SPLASH}"), eventsOf("TRY_AD").distinct())
        // The stand-in's 320 x 240 placeholder, read from the file ImageLoader cached for its URL.
        assertEquals(320, shownImage(splash)!!.width)
        val creative = rule.server.url.replace("/graphql", "/media/splash.png")
        // A new AdropSplashAdImpl for the same unit finds the image file, so the image stays on
        // disk beyond this screen.
        assertTrue(AdropSplashAdImpl(app, AdServer.UNIT_SPLASH, 1000).imageFileFor(creative)!!.exists())

        waitUntil { eventsOf("AD_IMPR").isNotEmpty() }
        assertEquals(listOf("AD_IMPR ${AdServer.UNIT_SPLASH}@${AdServer.UNIT_SPLASH}:tx7_creative7"), eventsOf("AD_IMPR"))
        nextActivity(splash)
        // Still one after the screen finishes, so the impression is reported once per showing.
        assertEquals(1, eventsOf("AD_IMPR").size)
        // The screen reports the shown ad and its close to the ad service.
        waitUntil { eventsOf("CLOSE").isNotEmpty() }
        assertEquals(listOf("VALID ${AdServer.UNIT_SPLASH}@${AdServer.UNIT_SPLASH}:tx7_creative7"), eventsOf("VALID"))

        // The unit's ads are kept for a week: the next launch shows the ad with no answer from the server.
        waitUntil { AdropSplashAdCache(app, AdServer.UNIT_SPLASH).get().map { it.creative } == listOf(creative) }
        // With the server silent, the image can only come from the cache.
        silentServer {
            val next = launch()
            waitUntil { shownImage(next) != null }
            nextActivity(next)
        }
    }

    @Test
    fun withNoAdOrATimeoutItGoesStraightOn() {
        // No ad comes back, as with no fill: the ad server refuses the request.
        val closedPort = ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use { it.localPort }
        System.setProperty("adrop.endpoint", "http://127.0.0.1:$closedPort/graphql")
        val noFill = launch()
        nextActivity(noFill)
        assertNull(shownImage(noFill))
        // Each load of one splash ad answers, also a second one while the cache is still empty.
        val impl = AdropSplashAdImpl(app, AdServer.UNIT_SPLASH, 1000)
        val answers = CopyOnWriteArrayList<SplashAd?>()
        // Each load must call back, with null when no ad is found. The loop waits for the nth
        // answer before starting the next load.
        repeat(2) { n -> impl.loadAd { answers += it }; waitUntil { answers.size == n + 1 } }
        assertEquals(listOf(null, null), answers)
        sdkCallsEnded()

        // Timeout: the request is never answered; the screen gives up after the request timeout.
        silentServer {
            val started = System.currentTimeMillis()
            val timedOut = launch()
            nextActivity(timedOut)
            // Wall time is measured because the screen waits out the whole 1000 ms timeout before
            // it goes on.
            assertTrue(System.currentTimeMillis() - started >= 1000)
            assertNull(shownImage(timedOut))
        }
    }

    @Test
    fun aPushTapSkipsTheAdAndHandsItsLinkOn() {
        val link = "https://example.org/notice/1"
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        // Lets the link's VIEW intent resolve on the test package manager.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)), browser)

        val splash = launch(extra = link)
        assertEquals(link, nextActivity(splash).dataString)
        assertNull(shownImage(splash))
        // A push tap never asks the ad server for an ad.
        assertTrue(rule.server.received.none { it.getString("operationName") == "RequestAds" })
    }
}
