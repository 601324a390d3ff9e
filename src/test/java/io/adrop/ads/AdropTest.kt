/*
 * Checks the SDK's entry points against a local AdServer: initialization with the stored app key
 * and generated uid, config sync on foreground and metric flush on background. It also covers the
 * uid rules, quest pages and deep links, and country targeting. The rule starts the server without
 * initializing, so each test calls Adrop.initialize itself. The SDK's persisted values are read
 * and seeded through prefs.
 */
package io.adrop.ads

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import org.robolectric.RuntimeEnvironment
import androidx.work.Configuration
import androidx.work.WorkManager
import io.adrop.ads.banner.AdropQuestActivity
import io.adrop.ads.helper.StringUtils
import io.adrop.ads.metrics.AdropMetricsFlushWorker
import kr.belravik.caregiver.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdropTest {
    @get:Rule
    val rule = AdServerRule(initialize = false)

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The preferences file the SDK stores its values in; tests both assert on it and write to it
     * to set up state before a call.
     */
    private val prefs get() = app.getSharedPreferences("adrop_preferences", 0)

    @Test
    fun initializeLoadsKeyCreatesUidAndFollowsTheProcessLifecycle() {
        // What the manifest's startup provider does when the app process starts.
        if (!WorkManager.isInitialized()) WorkManager.initialize(app, Configuration.Builder().build())
        // Initialization enables the SDK, creates a uid and stores the app key, as the next three
        // checks show.
        Adrop.initialize(app, true)
        val internal = AdropInternal.getInstance()
        assertTrue(internal.isEnabled)
        // The uid must be exactly 26 characters of digits and capitals, excluding I, L, O and U.
        assertTrue(internal.config.uid.matches(Regex("[0-9A-HJKMNP-TV-Z]{26}")))
        // The expected key is the bundled service file's text between "app_key": " and the next
        // quote, so the spacing in that file matters.
        assertEquals(app.assets.open("adrop_service.json").reader().readText().substringAfter("\"app_key\": \"").substringBefore('"'),
            prefs.getString("adrop_appKey", null))

        // The process comes to the foreground: the config syncs; it goes to the background: a flush is queued.
        waitUntil { true }
        // The process lifecycle is driven by hand through its registry; moving it to STARTED
        // counts as coming to the foreground.
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        process.currentState = Lifecycle.State.CREATED
        process.currentState = Lifecycle.State.STARTED
        // Waiting for the display tag that the server hands out proves the config reply was
        // applied, not only that the request was sent.
        waitUntil { internal.config.displayTag == rule.server.displayTag }
        assertTrue(rule.server.received.any { it.getString("operationName") == "GetRemoteConfig" })
        process.currentState = Lifecycle.State.CREATED
        // Flush work is looked up with the worker's class name as its tag; the returned future is
        // done once the lookup completes.
        val work = WorkManager.getInstance(app).getWorkInfosByTag(AdropMetricsFlushWorker::class.java.name)
        waitUntil { work.isDone }
        // Exactly one flush is queued for the single move to the background.
        assertEquals(1, work.get().size)
    }

    @Test
    fun uidIsKeptUntilTheKeyChanges() {
        Adrop.initialize(app, true)
        val uid = AdropInternal.getInstance().config.uid
        // setTokenKey alone does not renew the uid here; the next lines show that a renewal needs
        // the stored key to differ.
        Adrop.setTokenKey("missing_field")
        assertEquals(uid, AdropInternal.getInstance().config.uid)
        // commit writes synchronously, so the older key is in place before the next call reads it.
        prefs.edit().putString("adrop_appKey", "an-older-key").commit()
        // The real key now differs from the stored one, so a new uid is made.
        Adrop.setTokenKey("app_key")
        assertNotEquals(uid, AdropInternal.getInstance().config.uid)
    }

    @Test
    fun setUidHashesTheJsonClearsPropertiesAndSyncs() {
        Adrop.initialize(app, true)
        // Seeds a custom property so the test can see setUID reset it to an empty object.
        prefs.edit().putString("CUSTOM_PROPERTY", "{\"k\":1}").commit()
        Adrop.setUID("user-7")
        // The uid becomes the SHA-256 hex of a JSON object holding the given id, not the id
        // itself.
        assertEquals(StringUtils.sha256Hex("{\"uid\":\"user-7\"}"), AdropInternal.getInstance().config.uid)
        assertEquals("{}", prefs.getString("CUSTOM_PROPERTY", null))
        waitUntil { rule.server.received.any { it.getString("operationName") == "GetRemoteConfig" } }
        // The remote-config request made after setUID must carry the new uid in its input.
        val input = rule.server.received.first { it.getString("operationName") == "GetRemoteConfig" }
            .getJSONObject("variables").getJSONObject("input")
        assertEquals(AdropInternal.getInstance().config.uid, input.getString("uid"))
    }

    @Test
    fun openQuestAndDeepLinkShowTheLandingPage() {
        Adrop.initialize(app, true)
        // The quest URL is the base joined with the channel and the path by slashes; the started
        // activity receives it as an extra.
        Adrop.openQuest(app, "care", "coffee")
        val quest = shadowOf(app).nextStartedActivity
        assertEquals(AdropQuestActivity::class.java.name, quest.component?.className)
        assertEquals("https://quest.ads-sdk.example/care/coffee", quest.getStringExtra("ADROP_QUEST_DESTINATION_URL"))
        val activity = Robolectric.buildActivity(AdropQuestActivity::class.java, quest).setup().get()
        // The built quest screen's first content child is its WebView, which must load the same
        // URL.
        val webView = activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.webkit.WebView
        assertEquals("https://quest.ads-sdk.example/care/coffee", shadowOf(webView).lastLoadedUrl)

        // Without a path, the URL ends in a slash after the channel.
        Adrop.openQuest(app, "care")
        assertEquals("https://quest.ads-sdk.example/care/", shadowOf(app).nextStartedActivity.getStringExtra("ADROP_QUEST_DESTINATION_URL"))
        // A deep link whose adrop_landing_url holds a web URL is accepted and opens that URL in
        // the quest screen.
        assertTrue(Adrop.handleDeepLink(deepLink("https://example.org/landing")))
        assertEquals("https://example.org/landing", shadowOf(app).nextStartedActivity.getStringExtra("ADROP_QUEST_DESTINATION_URL"))
    }

    @Test
    fun deepLinksOtherThanWebLandingUrlsAreRefused() {
        Adrop.initialize(app, true)
        // Refused cases: no landing parameter, a javascript URL, and an https URL with no host;
        // none of them starts an activity.
        assertFalse(Adrop.handleDeepLink(Intent(Intent.ACTION_VIEW, Uri.parse("caregiver://open"))))
        assertFalse(Adrop.handleDeepLink(deepLink("javascript:alert(1)")))
        assertFalse(Adrop.handleDeepLink(deepLink("https://")))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun outsideTheTargetCountriesTheSdkStaysOff() {
        // With ZZ as the only target, the device's country is outside the list, so the SDK stays
        // disabled.
        Adrop.initialize(app, true, arrayOf("ZZ"))
        assertFalse(AdropInternal.getInstance().isEnabled)
        // An empty target list counts as every country.
        assertTrue(AdropInternal.isTargetCountry(arrayOf()))
    }

    /**
     * Uri.encode escapes the landing URL, so its own colons, slashes and query stay inside the
     * single parameter value.
     */
    private fun deepLink(landing: String) =
        Intent(Intent.ACTION_VIEW, Uri.parse("caregiver://open?adrop_landing_url=" + Uri.encode(landing)))
}
