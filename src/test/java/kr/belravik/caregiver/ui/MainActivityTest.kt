/*
 * Exercises MainActivity end to end against local servers. The shared API and socket servers, an
 * ad server started for each test, and shadows for the engine web view, fused location, FCM
 * registration and Firebase Analytics stand in for the outside world. launch builds the screen and
 * waits until its start-up loads a page. The app answers the page by loading
 * javascript:window.ourComponent calls, so pageCall, the last loaded URL, shows what the page was
 * told. js calls the WebViewBridge on a worker thread and rethrows anything it threw. Tests cover
 * start-up, page-finished handling, push taps, logins, accompany tracking and the bridge's other
 * calls.
 */
package kr.belravik.caregiver.ui

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.ContentUris
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.facebook.FacebookActivity
import com.facebook.internal.CallbackManagerImpl
import com.facebook.internal.FacebookInitProvider
import com.google.firebase.analytics.FirebaseAnalytics
import com.sun.net.httpserver.HttpServer
import io.adrop.ads.AdropInternal
import io.adrop.ads.popupAd.AdropPopupAdActivity
import io.adrop.ads.webview.AdropWebViewManager
import io.branch.referral.ServerRequest
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kr.belravik.caregiver.Constants
import kr.belravik.caregiver.LocalServers
import kr.belravik.caregiver.R
import kr.belravik.caregiver.lib.firebase.MyFirebaseMessagingService
import kr.belravik.caregiver.server.AdServer
import kr.belravik.caregiver.server.ApiServer
import kr.belravik.caregiver.server.ShadowEngineWebView
import kr.belravik.caregiver.server.ShadowFcmRegistration
import kr.belravik.caregiver.server.ShadowFusedLocation
import kr.belravik.caregiver.service.AccompanySocketService
import kr.belravik.caregiver.utils.E777SharedPreferences
import kr.belravik.caregiver.utils.socket.AccompanySocketManager
import kr.belravik.caregiver.utils.socket.SocketManager
import kr.belravik.caregiver.utils.webview.ChromeClient
import kr.belravik.caregiver.utils.webview.WebClient
import kr.belravik.caregiver.waitUntil
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowEngineWebView::class, ShadowFusedLocation::class, ShadowFcmRegistration::class, MainActivityTest.AnalyticsEvents::class])
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val api = LocalServers.api
    /**
     * A new ad server for each test, started in setUp and stopped in tearDown.
     */
    private lateinit var ads: AdServer

    @Before
    fun setUp() {
        // Referenced so that the shared socket server is running before any test connects.
        LocalServers.socket
        ads = AdServer.start()
        // A device always has an ANDROID_ID; Robolectric's has none.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, DEVICE_ID)
        // With the flag set, start-up skips the permission guide;
        // permissionGuideRunsFirstAndMainPageLoadsWhenItReturnsOk clears it to test the guide.
        // tearDown clears it again.
        E777SharedPreferences.getInstance(app).isPermissionsCheck = true
    }

    @After
    fun tearDown() {
        ads.stop()
        E777SharedPreferences.getInstance(app).isPermissionsCheck = false
    }

    /**
     * Returns the controller, not the activity, so tests can deliver new intents
     * (fcmAndAccompanyTapsReachTheMainScreen).
     */
    private fun start(intent: Intent = Intent(app, MainActivity::class.java)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    /** Starts the screen as Android does and waits for its start-up to load a page. */
    private fun launch(intent: Intent = Intent(app, MainActivity::class.java)): MainActivity =
        start(intent).get().also { a -> waitUntil { a.web.lastLoadedUrl != null } }

    /**
     * The engine web view's shadow, which records loads, progress, clients and bridge objects.
     */
    private val MainActivity.web get() = Shadow.extract<ShadowEngineWebView>(binding.webView)

    /** What the page was last told through window.ourComponent. */
    private val MainActivity.pageCall get() = web.lastLoadedUrl.orEmpty()

    /** Calls the page's bridge (window.Android) off the main thread, as the page's calls arrive. */
    private fun MainActivity.js(call: MainActivity.WebViewBridge.() -> Unit) {
        var error: Throwable? = null
        // The bridge runs on its own thread and join makes the call finish before the test goes
        // on. A throwable is caught there and rethrown on the test thread, where it fails the
        // test.
        thread { try { (web.getJavascriptInterface(MainActivity.JS_BRIDGE_NAME) as MainActivity.WebViewBridge).call() } catch (e: Throwable) { error = e } }.join()
        error?.let { throw it }
    }

    /**
     * Dialogs are AppCompat AlertDialogs, so the cast gives access to their buttons.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * Every notification posted through the app's NotificationManager.
     */
    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    private fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    @Test
    fun launchRegistersDeviceChecksVersionAndLoadsMainPageWithBridge() {
        val a = launch()
        assertTrue(DEVICE_ID in api.devices)
        assertTrue(a.pref!!.isFirstCheck)
        // With no push URL, start-up loads the https root of Constants.BASE.
        assertEquals("https://" + Constants.BASE, a.web.lastLoadedUrl)
        val settings = a.binding.webView.settings
        assertTrue(settings.javaScriptEnabled)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.mixedContentMode)
        // The app appends its version and connection type to the web view's user agent, which lets
        // the site tell the app from a browser.
        assertTrue(settings.userAgentString.endsWith(" AppANDROID/1.13.36 connectionType/webview"))
        assertTrue(a.web.webViewClient is WebClient && a.web.webChromeClient is ChromeClient)
        // The bridge is registered under the name "Android", the same object the js helper reaches
        // through JS_BRIDGE_NAME.
        assertTrue(a.web.getJavascriptInterface("Android") is MainActivity.WebViewBridge)
    }

    @Test
    fun newerVersionPromptsUpdateForcedOnlyToStoreOptionalMayGoOn() {
        val lastVersion = api.lastVersion
        api.lastVersion = "2.0.0" // against 1.13.36: part by part, not as the digits 200
        api.updateFlag = true
        try {
            val forced = start().get()
            // The update prompt follows the version response, which arrives asynchronously.
            waitUntil { ShadowDialog.getLatestDialog() != null }
            assertEquals(app.getString(R.string.app_update_msg), latestDialog().message())
            // A forced update hides the negative button, so the only way out is the store.
            assertEquals(View.GONE, latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
            latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick().also { idle(0) }
            // The positive button opens the store page for the app's package.
            assertEquals("market://details?id=kr.belravik.caregiver", shadowOf(forced).nextStartedActivity.dataString)
            // After a forced update prompt no page is loaded.
            assertNull(forced.web.lastLoadedUrl)

            api.updateFlag = false
            api.lastVersion = "1.14.0"
            val optional = start().get()
            // Shown dialogs add up across both screens, so a count of two means the optional
            // screen's prompt is up.
            waitUntil { ShadowDialog.getShownDialogs().size == 2 }
            // Declining an optional update carries on with the normal start-up and loads the page.
            latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick().also { idle(0) }
            waitUntil { optional.web.lastLoadedUrl != null }
        } finally {
            // Restored even when an assertion fails, because later tests share the same server.
            api.lastVersion = lastVersion
            api.updateFlag = false
        }
    }

    @Test
    fun permissionGuideRunsFirstAndMainPageLoadsWhenItReturnsOk() {
        // Cleared so that start-up opens the permission guide first.
        E777SharedPreferences.getInstance(app).isPermissionsCheck = false
        val a = start().get()
        waitUntil { shadowOf(a).peekNextStartedActivityForResult() != null }
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(Constants.REQUEST_GUIDE_PERMISSION, started.requestCode)
        // The main page waits until the guide returns.
        assertNull(a.web.lastLoadedUrl)
        val guide = Robolectric.buildActivity(GuidePermissionActivity::class.java, started.intent).setup().get()
        // Calling the guide's listener directly stands in for TedPermission's grant and makes the
        // guide set its result.
        guide.permissionListener.onPermissionGranted()
        // The guide's result code and intent are handed back to MainActivity's onActivityResult,
        // after which it loads the page.
        shadowOf(a).receiveResult(started.intent, shadowOf(guide).resultCode, shadowOf(guide).resultIntent)
        waitUntil { a.web.lastLoadedUrl != null }
    }

    @Test
    fun pageFinishedShowsPageOnceReadyThenPopupAd() {
        val a = launch()
        val client = a.web.webViewClient
        client.onPageFinished(a.binding.webView, a.web.lastLoadedUrl)
        // A page-finished callback before progress reaches 100 leaves the intro up, even after 600
        // ms.
        idle(600)
        assertEquals(View.VISIBLE, a.binding.introLayout.visibility)
        a.web.engineProgress = 100
        // Full progress plus 300 ms hides the intro and shows the web view.
        idle(300)
        assertEquals(View.GONE, a.binding.introLayout.visibility)
        assertEquals(View.VISIBLE, a.binding.webView.visibility)
        // Showing the page also creates the popup ad.
        val ad = a.adropPopupAd!!
        // The ad's creative page loads in its own web view; its page-finished makes the ad received.
        waitUntil { ad.isLoaded }
        // The ad's creative is looked up by its id in the SDK's web view registry, so its
        // page-finished can be fired by hand.
        val adWebView = AdropWebViewManager.getWebView(ad.adropPopupAdImpl!!.creatives[0].id)!!
        shadowOf(adWebView).webViewClient.onPageFinished(adWebView, null)
        // Once the creative has loaded, the ad opens its own activity.
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(AdropPopupAdActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // A later page of the site switches nothing and loads no second ad.
        client.onPageFinished(a.binding.webView, a.web.lastLoadedUrl)
        idle(300)
        // Still the same ad object, so the later page-finished created no second one.
        assertSame(ad, a.adropPopupAd)
    }

    @Test
    fun popupAdThatFailsIsDestroyedAndCleared() {
        val a = launch()
        // The user hid the main popup for today: the SDK answers no ad.
        val hidden = "adrop_popup_ad_never_show_again_today" + AdServer.UNIT_MAIN
        val prefs = AdropInternal.getInstance().config.preferences.sharedPreferences
        // commit writes synchronously, so the SDK reads the key before the ad is requested.
        prefs.edit().putLong(hidden, System.currentTimeMillis()).commit()
        try {
            a.web.engineProgress = 100
            a.web.webViewClient.onPageFinished(a.binding.webView, a.web.lastLoadedUrl)
            idle(0)
            // The failed ad is destroyed and its reference set to null, while the intro still
            // hides as usual.
            waitUntil { a.binding.introLayout.visibility == View.GONE && a.adropPopupAd == null }
        } finally {
            // Removed in finally so that popup ads in other tests are not hidden.
            prefs.edit().remove(hidden).commit()
        }
    }

    @Test
    fun fcmAndAccompanyTapsReachTheMainScreen() {
        // Sends a push carrying url, runs the messaging service it starts, and returns the intent
        // held by the resulting notification's tap action.
        fun fcmTap(url: String): Intent {
            // A high-priority push from Play services reaches the manifest's receiver, which starts the messaging service.
            app.sendBroadcast(Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.packageName).putExtra("url", url)
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND))
            waitUntil {
                // Each poll builds and runs any service started since the last one; the loop
                // repeats until a notification for this url exists.
                shadowOf(app).nextStartedService?.let { Robolectric.buildService(MyFirebaseMessagingService::class.java, it).create().startCommand(0, 1) }
                notifications().any { shadowOf(it.contentIntent).savedIntent.getStringExtra("url") == url }
            }
            // single requires exactly one notification for this url.
            return notifications().map { shadowOf(it.contentIntent).savedIntent }.single { it.getStringExtra("url") == url }
        }
        val controller = start(fcmTap("https://m.example/notice/1"))
        val a = controller.get()
        // A cold start from the tap loads the pushed URL instead of the main page.
        waitUntil { a.web.lastLoadedUrl == "https://m.example/notice/1" }
        // A tap while the screen is running arrives through onNewIntent and loads the new URL at
        // once.
        controller.newIntent(fcmTap("https://m.example/notice/2"))
        assertEquals("https://m.example/notice/2", a.web.lastLoadedUrl)
        // An accompany push tap only brings the screen forward: the page stays and the screen does
        // not finish.
        controller.newIntent(Intent(app, MainActivity::class.java).setAction(AccompanySocketService.ACTION_PUSH_CLICK))
        assertEquals("https://m.example/notice/2", a.web.lastLoadedUrl)
        assertFalse(a.isFinishing)
    }

    @Test
    fun snsLoginSignsInAndHandsTheAccountToThePage() {
        val a = launch()
        // Each pair is a login type and the social id the local server gives that login.
        for ((type, socialId) in listOf("kakaotalk" to "1001kakao", "naver" to "naver-user-1naver")) {
            a.js { loginSns(type) }
            // Waits until the server has made the user and the page has been sent that user's
            // token.
            waitUntil { api.users.any { it.socialId == socialId } && a.pageCall.contains(socialId.userOf().authorization) }
            val user = socialId.userOf()
            // The page is told through loginSnsResult with code 200 and the account's data.
            assertTrue(a.pageCall.startsWith("javascript:window.ourComponent.loginSnsResult({\"code\":200,"))
            assertTrue(a.pageCall.contains("\"user_id\":\"${user.id}\""))
        }
    }

    @Test
    fun facebookLoginGoesToTheFacebookSdkAndGetsItsResult() {
        val a = launch()
        // What the manifest's Facebook provider does when the app process starts.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        a.js { loginSns("facebook") }
        waitUntil { shadowOf(a).peekNextStartedActivityForResult() != null }
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(FacebookActivity::class.java.name, started.intent.component!!.className)
        // The request code is the one the Facebook SDK uses for login, so the result is routed to
        // its callback manager.
        assertEquals(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), started.requestCode)
        // The SDK's result comes back through onActivityResult to the callback manager (cancel: nothing).
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        idle(0)
        // On cancel, loginSnsResult is never sent to the page.
        assertFalse(a.pageCall.contains("loginSnsResult"))
    }

    @Test
    fun setAuthorizationStoresItFetchesKeyAndRegistersPushToken() {
        // Registered with the server before launch so its token is accepted.
        val user = ApiServer.User(9501, "auth-test", "kakao").also { api.users += it }
        val a = launch()
        waitUntil { a.pushToken != null } // Firebase Messaging's token for this installation
        a.js { setAuthorization(user.authorization, "${user.id}") }
        // Registration is asynchronous, so the server's record is polled.
        waitUntil { user.pushToken != null }
        assertEquals(a.pushToken, user.pushToken)
        // The device UUID sent is the ANDROID_ID set in setUp.
        assertEquals(DEVICE_ID, user.deviceUUID)
        assertEquals(user.authorization, a.pref!!.authorization)
        // Besides the token, the app fetches the user's RSA public key and stores it in
        // preferences.
        assertEquals(user.rsaPublicKey, a.pref!!.rsaPublicKey)
    }

    @Test
    fun setAuthorizationWithUnknownAuthorizationRegistersNothing() {
        val a = launch()
        // A known token is set directly, so the check below can tell whether it was registered.
        a.pushToken = "fcm-token-x"
        a.js { setAuthorization("Bearer unknown", "9502") }
        // The server's refusal message is toasted and no token registration follows.
        waitUntil { ShadowToast.getTextOfLatestToast() == "unauthorized" }
        // No user on the server holds this push token.
        assertTrue(api.users.none { it.pushToken == "fcm-token-x" })
    }

    @Test
    fun accompanyJoinsRoomSendsDevicePositionsShowsTheLatestAndStops() {
        // Fine, coarse and background location are granted and both providers enabled; without
        // them the page would not be told deviceGps and isAlwaysGps are true.
        allowLocation()
        val a = launch()
        a.js { showLocationTracker() } // no position yet: nothing shows
        idle(0)
        assertNull(a.supportFragmentManager.findFragmentByTag("locationTracker"))
        a.js { connectSocketAndJoinRoom(701) }
        // Both the page's result and the server's join are awaited, because they come from
        // different threads.
        waitUntil { a.pageCall.contains("connectSocketAndJoinRoomResult") && 701 in LocalServers.socket.joined }
        assertTrue(a.pageCall.contains("\"deviceGps\":true") && a.pageCall.contains("\"isAlwaysGps\":true"))
        val serviceIntent = shadowOf(app).nextStartedService
        // The accompany service is started with the job id as its jobId extra.
        assertEquals(701, serviceIntent.getIntExtra("jobId", -1))
        // Robolectric only records started services, so the test builds and runs this one, and
        // destroys it in finally.
        val service = Robolectric.buildService(AccompanySocketService::class.java, serviceIntent).create().startCommand(0, 1)
        try {
            waitUntil { LocalServers.socket.latest[701] != null }
            // The service's first report reaches the room without any simulated position.
            assertTrue(LocalServers.socket.latest[701]!!.contains("\"type\":\"C\""))
            a.js { showLocationTracker() }
            waitUntil { a.supportFragmentManager.findFragmentByTag("locationTracker")?.view != null }
            val sheet = a.supportFragmentManager.findFragmentByTag("locationTracker")!!.requireView()
            // The battery value is read back from the latest report so that the sheet's "N %" text
            // can be compared with it.
            val soc = JSONObject(LocalServers.socket.latest[701]!!).getInt("soc")
            assertEquals("$soc %", sheet.findViewById<TextView>(R.id.dialog_location_battery).text.toString())
            // A position set on the device reaches the server within a polling cycle (one minute).
            shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 37.5; longitude = 127.25 })
            waitUntil(75) { LocalServers.socket.latest[701]!!.let { it.contains("\"lat\":37.5") && it.contains("\"lon\":127.25") } }
            // Another job while connected joins its own room.
            a.js { connectSocketAndJoinRoom(703) }
            waitUntil { 703 in LocalServers.socket.joined }
            // Stopping the accompany stops the service and, below, disconnects the app's socket.
            a.js { stopAccompany() }
            idle(0)
            assertEquals(AccompanySocketService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
            waitUntil { !appSocketConnected() }
        } finally {
            // Destroyed even on failure, so the service's socket work does not run into later
            // tests.
            service.destroy()
        }
    }

    @Test
    fun bridgeOpensTheAppsScreensAndTheWebViewScreensPathLoadsOnTheMainHost() {
        val a = launch()
        // Three screens opened in one bridge call; each start is recorded in order.
        a.js { openCertification("front"); openChatbot(); openPhoneBook() }
        idle(0)
        // nextStartedActivity pops the latest start, so the sequence ends when it returns null and
        // lists the newest first.
        val opened = generateSequence { shadowOf(a).nextStartedActivity }.toList()
        assertEquals(listOf(PhoneBookActivity::class.java, ChatbotActivity::class.java, CertificationActivity::class.java).map { it.name }, // latest first
            opened.map { it.component!!.className })
        // opened[2] is the first start, the certification screen, which carries the page's "front"
        // as its type extra.
        assertEquals("front", opened[2].getStringExtra("type"))
        a.js { openWebView("https://m.example/event/3") }
        idle(0)
        // The in-app web screen is started for a result so that it can send the main screen to
        // another path.
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(Constants.REQUEST_OPEN_WEB, started.requestCode)
        val page = Robolectric.buildActivity(WebViewActivity::class.java, started.intent).setup().get()
        assertEquals("https://m.example/event/3", shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        // Tapping my-page sets a result that MainActivity turns into /mypage on its own host.
        page.findViewById<View>(R.id.web_view_my_page).performClick()
        shadowOf(a).receiveResult(started.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        assertEquals("https://" + Constants.BASE + "/mypage", a.web.lastLoadedUrl)
    }

    @Test
    fun pageWithInvalidCertificateIsNotOpenedWhenTheUserConfirmsTheNotice() {
        val a = launch()
        val answers = mutableListOf<String>()
        val handler = object : SslErrorHandler() {
            // The handler records which answer the app gave, so the test can check that only
            // cancel was called.
            override fun proceed() { answers += "proceed" }
            override fun cancel() { answers += "cancel" }
        }
        // Valid from Date(0) to Date(1), so the certificate is long expired; SSL_EXPIRED below
        // matches it.
        val cert = SslCertificate("m.example", "m.example", Date(0), Date(1))
        a.web.webViewClient.onReceivedSslError(a.binding.webView, handler, SslError(SslError.SSL_EXPIRED, cert, "https://m.example/"))
        assertEquals(app.getString(R.string.notification_error_ssl_cert_invalid), latestDialog().message())
        // Confirming the notice cancels the load.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick().also { idle(0) }
        assertEquals(listOf("cancel"), answers)
    }

    @Test
    fun pageFileChooserOpensThePickerAndGetsThePickOrNullOnCancel() {
        val a = launch()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            // createIntent decides the picker's intent, which the app must start with
            // REQUEST_PHOTO_PICKER.
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        val answers = mutableListOf<List<Uri>?>()
        val photo = Uri.parse("content://media/external/images/media/7")
        // The first round returns a picked photo and the second a cancel with no data.
        for (picked in listOf(Intent().setData(photo), null)) {
            // The callback records what the app hands back, with null kept as null.
            a.web.webChromeClient.onShowFileChooser(a.binding.webView, { answers += it?.toList() }, params)
            val started = shadowOf(a).nextStartedActivityForResult
            assertEquals(Constants.REQUEST_PHOTO_PICKER to Intent.ACTION_GET_CONTENT, started.requestCode to started.intent.action)
            shadowOf(a).receiveResult(started.intent, if (picked == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, picked)
        }
        // The pick gives a one-item list, and the cancel gives null, not an empty list.
        assertEquals(listOf(listOf(photo), null), answers)
    }

    @Test
    fun callAnalyticsLogsThePagesEventTypeToFirebaseAnalytics() {
        val a = launch()
        a.js { callAnalytics("care_report_click") }
        // The event type is logged both as the event name and as its EventType parameter.
        assertEquals("care_report_click" to "care_report_click", AnalyticsEvents.logged.last())
    }

    @Test
    fun accompanyConnectionErrorOffersRetryThatJoins() {
        allowLocation()
        val a = launch()
        val socket = LocalServers.socket
        // The socket server stops, and the app's socket must drop before the join is tried.
        socket.stop()
        waitUntil { !appSocketConnected() }
        try {
            a.js { connectSocketAndJoinRoom(702) }
            waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            assertEquals(app.getString(R.string.socket_error_retry_msg), latestDialog().message())
        } finally {
            // Resumed before retrying and in finally, because other tests share this server.
            socket.resume()
        }
        // The dialog's retry connects again and joins the room once the server is back.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick().also { idle(0) }
        waitUntil { 702 in socket.joined }
    }

    @Test
    fun careReportDownloadDrivesDialogTellsPageAndNotifies() {
        val pdf = "%PDF-1.4 care report".toByteArray()
        // Port 0 takes a free port, and the URLs below read it from the server's address.
        val files = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/report.pdf") { it.sendResponseHeaders(200, pdf.size.toLong()); it.responseBody.use { o -> o.write(pdf) } }
            start()
        }
        // Robolectric has no MediaStore: the Downloads entries the app inserts (ids 1, 2) get these streams.
        val saved = ByteArrayOutputStream()
        // Entry id 1 is the first file the app saves; its stream collects the downloaded bytes.
        val entry = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1)
        shadowOf(app.contentResolver).registerOutputStream(entry, saved)
        // Entry id 2 is given a stream too, so every entry the test's downloads insert has one.
        shadowOf(app.contentResolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 2), ByteArrayOutputStream())
        try {
            val a = launch()
            a.js { downloadFile("care-report.pdf", "http://127.0.0.1:${files.address.port}/report.pdf") }
            idle(0)
            val dialog = latestDialog()
            assertTrue(dialog.isShowing)
            // The page is told true only after the file is saved.
            waitUntil { a.pageCall == "javascript:window.ourComponent.downloadFileResult('true');" }
            // The progress dialog closes when the download ends.
            assertFalse(dialog.isShowing)
            val note = notifications().single { it.text().startsWith("care-report.pdf") }
            assertEquals("care-report.pdf " + app.getString(R.string.care_report_download_success), note.text())
            val open = shadowOf(note.contentIntent).savedIntent
            assertEquals(Intent.ACTION_VIEW, open.action)
            assertEquals("application/pdf", open.type)
            // Tapping the notification opens the saved Downloads entry as a PDF.
            assertEquals(entry, open.data)
            // The whole body reached the Downloads stream unchanged.
            assertEquals(String(pdf), saved.toString())

            // A missing file: the page is told, the dialog closes and the failure is notified.
            a.js { downloadFile("missing.pdf", "http://127.0.0.1:${files.address.port}/missing.pdf") }
            idle(0)
            val failed = latestDialog()
            waitUntil { a.pageCall == "javascript:window.ourComponent.downloadFileResult('false');" }
            assertFalse(failed.isShowing)
            val failure = notifications().single { it.text().startsWith("missing.pdf") }
            assertEquals("missing.pdf " + app.getString(R.string.care_report_download_fail), failure.text())
            // A failure notification has no file to open, so its tap opens MainActivity instead.
            assertEquals(MainActivity::class.java.name, shadowOf(failure.contentIntent).savedIntent.component!!.className)
        } finally {
            files.stop(0)
        }
    }

    @Test
    fun branchEventTakesCustomDataWithNullValues() {
        val a = launch()
        // The custom data mixes a number and a JSON null.
        a.js { branchEvent("care_report_view", "home-banner", "{\"job\":7,\"memo\":null}") }
        // Branch's service can't be reached here: the event stops at the SDK's request queue.
        val queue = Class.forName("io.branch.referral.ServerRequestQueue")
        // The queue's methods are not public, so they are opened by reflection.
        fun method(name: String, vararg types: Class<*>) = queue.getDeclaredMethod(name, *types).apply { isAccessible = true }
        val instance = method("getInstance", Context::class.java).invoke(null, app)
        val peekAt = method("peekAt", Int::class.java)
        // Every queued request's post body is read, in queue order.
        val posts = (0 until method("getSize").invoke(instance) as Int).map {
            (peekAt.invoke(instance, it) as ServerRequest).post.toString()
        }
        val event = posts.single { it.contains("care_report_view") }
        // Both values reach the event as strings, the null as "null", alongside the page's
        // "home-banner" value.
        assertTrue(event.contains("\"job\":\"7\"") && event.contains("\"memo\":\"null\"") && event.contains("home-banner"))
    }

    @Test
    fun backGoesBackInThePageThenExitsOnSecondPress() {
        val a = launch()
        a.web.setCanGoBack(true)
        a.onBackPressed()
        // While the page can go back, back goes back in the page instead of leaving.
        assertEquals(1, a.web.goBackInvocations)
        a.web.setCanGoBack(false)
        a.onBackPressed()
        // With no history left, the first press only toasts app_finish.
        assertEquals(app.getString(R.string.app_finish), ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        a.onBackPressed()
        // The next press soon after closes the screen.
        assertTrue(a.isFinishing)
    }

    /** Whether the app's accompany socket is connected (SocketManager keeps its socket private). */
    private fun appSocketConnected(): Boolean {
        // The Kotlin lazy behind SocketManager's socket property is kept in the field
        // "socket$delegate"; it is read from the AccompanySocketManager object.
        val socket = SocketManager::class.java.getDeclaredField("socket\$delegate").apply { isAccessible = true }.get(AccompanySocketManager) as Lazy<*>
        // isInitialized is checked first, so that reading value never creates a socket just for
        // the check.
        return socket.isInitialized() && (socket.value as io.socket.client.Socket).connected()
    }

    /**
     * The first server user with this social id; it throws if the login made none.
     */
    private fun String.userOf() = api.users.first { it.socialId == this }

    /**
     * Runs the main looper's tasks due within the given milliseconds; idle(0) runs only those
     * already due.
     */
    private fun idle(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    private fun allowLocation() {
        // Background location is granted too, which
        // accompanyJoinsRoomSendsDevicePositionsShowsTheLatestAndStops expects as isAlwaysGps
        // true.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        // Both providers are enabled, so that simulated positions on GPS_PROVIDER reach the app.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
    }

    private companion object {
        /**
         * Stored as ANDROID_ID in setUp; the tests expect it as the registered device and as a
         * user's deviceUUID.
         */
        const val DEVICE_ID = "a1b2c3d4e5f60718"
    }

    /** Records the Firebase Analytics SDK's logEvent calls (event name, EventType), whose service can't be reached here. */
    @Implements(FirebaseAnalytics::class, isInAndroidSdk = false)
    class AnalyticsEvents {
        /**
         * Records each event's name and EventType string; params is null-safe, so an event with no
         * bundle is kept with a null type.
         */
        @Implementation
        fun logEvent(name: String, params: Bundle?) { logged += name to params?.getString("EventType") }

        /**
         * Shared by all tests and never cleared, so checks read the last entry. It is a
         * thread-safe list because bridge calls, and maybe their logging, run on the js helper's
         * worker thread.
         */
        companion object { val logged = CopyOnWriteArrayList<Pair<String, String?>>() }
    }
}
