/*
 * Runs the app end to end under Robolectric: main marks the VM as Dalvik, runs StartAppRun through
 * JUnit and exits 0 only on success, and run acts out each step in order, waiting on the main
 * looper before the next step reads what the previous one caused.
 */
package kr.belravik.caregiver.server

import android.Manifest
import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import io.adrop.ads.webview.AdropWebViewManager
import java.time.Duration
import kotlin.system.exitProcess
import kr.belravik.caregiver.ui.ChatbotActivity
import kr.belravik.caregiver.ui.GuidePermissionActivity
import kr.belravik.caregiver.service.AccompanySocketService
import kr.belravik.caregiver.ui.MainActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog

/**
 * The start command (README): runs [StartAppRun] under Robolectric, the app's host here.
 * Retrofit calls back on the main thread only on a VM named as Android's, as in the tests.
 */
fun main() {
    System.setProperty("java.vm.name", "Dalvik")
    val result = JUnitCore().run(StartAppRun::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

/**
 * Starts the replacement servers on 127.0.0.1 (they set the settings), launches MainActivity from
 * the launcher intent and prints each screen and what the servers received. What the host lacks
 * is played as the user, the page and the web engine would: granting the permission guide, the page
 * loads of the main page and of the popup ad's creative, the page's bridge calls (sign-in, then
 * its authorization, a screen, an accompany job and its end), the device's location settings and
 * position, and Android starting the accompany service.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowEngineWebView::class, ShadowFusedLocation::class, ShadowFcmRegistration::class])
class StartAppRun {
    @Test
    fun run() {
        val api = ApiServer().start()
        val socket = AccompanySocketServer().start()
        val ads = AdServer.start()
        val app = RuntimeEnvironment.getApplication()
        // As on a device: an ANDROID_ID, and the manifest's providers created when the process starts
        // (all but the FileProvider, which serves only when asked and which Robolectric can't grant).
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f3c9a2e7b1d4086")
        app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PROVIDERS).providers
            .filter { it.name != "androidx.core.content.FileProvider" }
            .forEach { Robolectric.setupContentProvider(Class.forName(it.name).asSubclass(android.content.ContentProvider::class.java), it.authority) }
        println("settings: api.base=${System.getProperty("caregiver.api.base")} socket.url=${System.getProperty("caregiver.socket.url")} adrop.endpoint=${System.getProperty("adrop.endpoint")}")

        val main = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        // On a first run the launch starts the permission guide for a result, and otherwise it
        // goes straight to loading the page; either one ends this wait.
        waitUntil(main) { shadowOf(main).peekNextStartedActivityForResult() != null || main.web.lastLoadedUrl != null }
        shadowOf(main).nextStartedActivityForResult?.let { started ->
            val guide = Robolectric.buildActivity(GuidePermissionActivity::class.java, started.intent).setup().get()
            show("first run: the permission guide", guide)
            println("(the user grants the permissions)")
            guide.permissionListener.onPermissionGranted()
            // Robolectric does not hand the guide's result back by itself, so the guide's result
            // code and intent are passed to main here.
            shadowOf(main).receiveResult(started.intent, shadowOf(guide).resultCode, shadowOf(guide).resultIntent)
            shadowOf(main).nextStartedActivity
        }
        waitUntil(main) { main.web.lastLoadedUrl != null }
        show("main screen, page loading", main)

        println("(the web engine finishes the page)")
        main.web.engineProgress = 100
        main.web.webViewClient.onPageFinished(main.binding.webView, main.web.lastLoadedUrl)
        waitUntil(main) { main.binding.introLayout.visibility == View.GONE }
        waitUntil(main) { main.adropPopupAd?.isLoaded != false }
        main.adropPopupAd?.adropPopupAdImpl?.creatives?.forEach { ad ->
            println("(the web engine finishes the popup ad's creative ${ad.id})")
            AdropWebViewManager.getWebView(ad.id)?.let { shadowOf(it).webViewClient.onPageFinished(it, null) }
        }
        waitUntil(main) { main.adropPopupAd == null || shadowOf(main).peekNextStartedActivity() != null }
        show("main screen", main)
        shadowOf(main).nextStartedActivity?.let { intent ->
            @Suppress("UNCHECKED_CAST")
            val popup = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            show("popup ad over the main screen", popup)
        }

        println("\n(the page signs in with Kakao, then hands the app its authorization)")
        val bridge = main.web.getJavascriptInterface(MainActivity.JS_BRIDGE_NAME) as MainActivity.WebViewBridge
        bridge.loginSns("kakaotalk")
        waitUntil(main) { api.users.isNotEmpty() }
        val user = api.users.first()
        waitUntil(main) { main.pushToken != null }
        bridge.setAuthorization(user.authorization, "${user.id}")
        waitUntil(main) { user.pushToken != null }
        println("API server: user ${user.id} push token ${user.pushToken}, device ${user.deviceUUID}")

        println("\n(the page opens the chatbot)")
        bridge.openChatbot()
        waitUntil(main) { shadowOf(main).peekNextStartedActivity() != null }
        show("chatbot, opened from the page", Robolectric.buildActivity(ChatbotActivity::class.java, shadowOf(main).nextStartedActivity).setup().get())

        println("\n(the user allows location and turns GPS on; the page starts accompany job 801)")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val location = shadowOf(app.getSystemService(LocationManager::class.java))
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        bridge.connectSocketAndJoinRoom(801)
        fun accompanyStart() = shadowOf(app).allStartedServices.lastOrNull { it.component?.className == AccompanySocketService::class.java.name }
        waitUntil(main) { accompanyStart() != null }
        // The started intent is only recorded, so the service is built here and given one start
        // command, with flags 0 and start ID 1.
        val service = Robolectric.buildService(AccompanySocketService::class.java, accompanyStart()).create().startCommand(0, 1)
        waitUntil(main) { socket.latest[801] != null }
        println("accompany socket server: job 801 joined ${801 in socket.joined}, first report ${socket.latest[801]}")
        println("(the device gets a position; the next report comes within a polling cycle, one minute)")
        location.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 37.5665; longitude = 126.978 })
        // The 75 seconds leave a margin over the one-minute report cycle.
        waitUntil(main, 75) { socket.latest[801]!!.contains("37.5665") }
        println("accompany socket server: job 801 position ${socket.latest[801]}")
        println("(the page ends the job)")
        bridge.stopAccompany()
        waitUntil(main) { socket.clients == 0 }
        println("stopped: ${shadowOf(app).nextStoppedService?.component?.shortClassName}; accompany socket server: clients connected ${socket.clients}")
        service.destroy()

        println("\n== what the servers received")
        println("API server: devices ${api.devices}; users ${api.users.map { it.socialId }}; device logs ${api.deviceLogs.size}")
        println("ad server: operations ${ads.received.map { it.getString("operationName") }}; events ${ads.events}")
        println("accompany socket server: rooms joined ${socket.joined}; positions ${socket.latest}")
        ads.stop()
        socket.stop()
        api.stop()
    }

    private val MainActivity.web get() = Shadow.extract<ShadowEngineWebView>(binding.webView)

    /** Prints the activity's visible texts and web pages, and a dialog it shows. */
    private fun show(title: String, activity: Activity) {
        println("\n== $title (${activity.javaClass.simpleName})")
        fun walk(view: View) {
            if (view is WebView) println("  [web page${if (view.isShown) "" else ", hidden"}] ${shadowOf(view).lastLoadedUrl ?: shadowOf(view).lastLoadDataWithBaseURL?.data?.take(150)}")
            if (!view.isShown) return
            when (view) {
                is TextView -> if (view.text.isNotBlank()) println("  ${view.text}")
                is ViewGroup -> for (i in 0 until view.childCount) walk(view.getChildAt(i))
            }
        }
        walk(activity.window.decorView)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { println("  [dialog]"); walk(it.window!!.decorView) }
    }

    /** Runs the main looper until the condition holds (20 s unless told). */
    private fun waitUntil(activity: Activity, seconds: Long = 20, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition() && System.currentTimeMillis() < end && !activity.isFinishing) {
            // Each pass advances the main looper by 50 ms, then sleeps 10 ms so other threads can
            // respond; a wait that times out returns without failing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }
}
