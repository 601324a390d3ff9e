/*
 * Hosts the app's main web page and drives its start-up. onCreate asks for the device id, and that
 * request's callback reads the ad id and runs the version check, which leads either to init or to
 * the update prompt. init sends the user through the permission guide once, then configures the
 * WebView, installs the web and chrome clients and the window.Android bridge, and loads the page.
 * The page reaches native code through WebViewBridge, and native code answers through callPage.
 * Results from the permission guide, the web view screen, the file picker and Facebook login all
 * return through onActivityResult.
 */
package kr.belravik.caregiver.ui

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import com.facebook.CallbackManager
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import io.adrop.ads.popupAd.AdropPopupAd
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kr.belravik.caregiver.Constants
import kr.belravik.caregiver.R
import kr.belravik.caregiver.databinding.ActivityMainBinding
import kr.belravik.caregiver.dialog.DownloadProgressDialog
import kr.belravik.caregiver.dialog.LocationTrackerDialog
import kr.belravik.caregiver.utils.LogUtil
import kr.belravik.caregiver.utils.SNSHelper
import kr.belravik.caregiver.utils.Utils
import kr.belravik.caregiver.utils.socket.AccompanySocketManager
import kr.belravik.caregiver.utils.webview.ChromeClient
import kr.belravik.caregiver.utils.webview.ChromeClientCallback
import kr.belravik.caregiver.utils.webview.WebClient
import kr.belravik.caregiver.utils.webview.WebClientCallback
import kr.belravik.caregiver.vo.StateVO
import org.json.JSONObject

/**
 * The main screen: start-up checks, then the main web page with its JS bridge.
 */
class MainActivity : BaseActivity() {

    lateinit var binding: ActivityMainBinding
    /**
     * Kept in a field so it outlives the bridge call that shows it; it stays null until the page
     * first asks for a download.
     */
    var progressDialog: DownloadProgressDialog? = null
    /**
     * Bound to the main looper, so posted work runs on the UI thread no matter which thread posts
     * it.
     */
    val handler = Handler(Looper.getMainLooper())
    var adropPopupAd: AdropPopupAd? = null
    /**
     * Filled asynchronously by the token request in onCreate; it stays null until that request
     * succeeds, and stays null if the request fails.
     */
    var pushToken: String? = null
    /** The page's file chooser answer, waiting for the picker's result. */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Lazy, so mCtx is read on first use, after the activity exists, and the id is computed once
     * per screen.
     */
    val deviceId: String by lazy { Utils.getDeviceId(mCtx) }
    /**
     * One instance serves both SNSHelper.login and onActivityResult; a login result reaches the
     * SDK only through the same manager.
     */
    private val callbackManager: CallbackManager by lazy(FacebookCallbackManagerFactory)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before getLiveData runs, because its observer writes to the web
        // view through callPage.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        getLiveData()
        // downloadProgress never completes, so this collects for the life of the screen.
        lifecycleScope.launch { careReportDownload() }
        FirebaseMessaging.getInstance().token.addOnSuccessListener { pushToken = it }
        // getAdId is passed as the callback, so the ad id read and the version check come after
        // the device-id request rather than alongside it.
        commonViewModel.deviceIdApi(pref!!, deviceId) { getAdId() }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent lets a later init see this newest intent's url extra.
        setIntent(intent)
        // An FCM tap opens its url in the main page; the accompany tap only brings the screen forward.
        intent.getStringExtra("url")?.let { binding.webView.loadUrl(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded before the when for every request code, so a Facebook login result reaches the
        // SDK whatever code it carries.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The guide reports RESULT_OK to resume start-up; init then runs again and checks the
            // permission flag once more.
            Constants.REQUEST_GUIDE_PERMISSION -> if (resultCode == Activity.RESULT_OK) init()
            // WebViewActivity's main and my-page buttons: that path on the main page's own host.
            Constants.REQUEST_OPEN_WEB -> if (resultCode == Activity.RESULT_OK) {
                // buildUpon keeps the main url's scheme, host and query and replaces only its
                // path.
                data?.getStringExtra("path")?.let { binding.webView.loadUrl(Uri.parse(mainPageUrl()).buildUpon().path(it).toString()) }
            }
            // The picked file goes to the page (as FileChooserParams.parseResult reads it); null on cancel.
            Constants.REQUEST_PHOTO_PICKER -> {
                // Only the intent's data is read, so the page receives at most one Uri.
                filePathCallback?.onReceiveValue(data?.data?.takeIf { resultCode == Activity.RESULT_OK }?.let { arrayOf(it) })
                // Cleared so that a later result cannot answer the same page callback a second
                // time.
                filePathCallback = null
            }
        }
    }

    override fun onBackPressed() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            // With no web history left, the back press goes to backPressCloseHandler instead of to
            // the page.
            backPressCloseHandler!!.onAllBackPressed()
        }
    }

    override fun getLiveData() {
        super.getLiveData()
        // Each login result is serialized with Gson and passed as the argument, so the page
        // receives loginSnsResult({...}) carrying the object's fields.
        commonViewModel.snsLogin.observe(this, ObserverAdapter { vo ->
            callPage("loginSnsResult(${Gson().toJson(vo)})")
        })
    }

    /**
     * The ad id is read off the main thread, then the version check decides between init and the
     * update prompt.
     */
    private fun getAdId() {
        // Launched in lifecycleScope, so if the screen is destroyed during the fetch, the version
        // check never starts.
        lifecycleScope.launch {
            // runCatching turns any failure of fetchAdId into a null id, so the version check
            // still runs; the IO dispatcher keeps the read off the main thread.
            val adId = withContext(Dispatchers.IO) { runCatching { fetchAdId() }.getOrNull() }
            commonViewModel.getVersionApi(
                pref!!, adId, deviceId,
                GetAdIdInitCallback(this@MainActivity), GetAdIdUpdateCallback(this@MainActivity),
            )
        }
    }

    /**
     * Runs the permission guide once, then loads the main page (or the url an FCM tap brought).
     */
    fun init() {
        // On first run the guide opens and init returns at once; onActivityResult calls init again
        // when the guide reports RESULT_OK.
        if (!pref!!.isPermissionsCheck) {
            startActivityForResult(Intent(this, GuidePermissionActivity::class.java), Constants.REQUEST_GUIDE_PERMISSION)
            return
        }
        commonViewModel.getForgeryApi(MainActivityInitCallback)
        val webClient = WebClient(mCtx)
        webClient.registerCallback(webClientCallback)
        val chromeClient = ChromeClient()
        chromeClient.registerCallback(chromeClientCallback)
        setWebView(binding.webView)
        binding.webView.webViewClient = webClient
        binding.webView.webChromeClient = chromeClient
        // The bridge is added before loadUrl, so the first loaded page already finds
        // window.Android.
        binding.webView.addJavascriptInterface(WebViewBridge(), JS_BRIDGE_NAME)
        binding.webView.loadUrl(intent.getStringExtra("url") ?: mainPageUrl())
    }

    private fun mainPageUrl() = Constants.setting("web.main", "https://" + Constants.BASE)

    /**
     * A forced update (isReset) offers only the store; otherwise cancel goes on with init.
     */
    fun updateAppVersion(isReset: Boolean) {
        // The first listener opens this package's store page through a market: uri.
        Utils.showAlertDialog(mCtx, getString(R.string.app_update_msg), { _, _ ->
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        }, if (isReset) null else { _, _ -> init() })
    }

    /**
     * WebView progress runs from 0 to 100, so this is true only once loading reports complete.
     */
    fun isWebViewDisplayReady(): Boolean = binding.webView.progress == 100

    /**
     * Shows the page in place of the intro once, then loads the popup ad.
     */
    fun switchWebPageScreens() {
        // The intro's GONE state acts as the once-guard: a second call returns before another
        // popup ad is built.
        if (binding.introLayout.visibility == View.GONE) return
        binding.webView.visibility = View.VISIBLE
        binding.introLayout.visibility = View.GONE
        adropPopupAd = AdropPopupAd(this, POPUP_AD_UNIT_ID).apply {
            popupAdListener = SwitchWebPageScreensAdListener(this@MainActivity)
            load()
        }
    }

    /**
     * Hands the accompany start state (location permission, GPS) to the page.
     */
    fun setAccompanyStartCallback() {
        AccompanySocketManager.setStartCallback {
            // The data is destructured as a Pair of permission and then GPS; a value that is not a
            // Pair throws ClassCastException.
            val (permission, gps) = it.data as Pair<*, *>
            // Comparing with == true maps null or a non-Boolean to false. For example, Pair(true,
            // null) gives gpsPermission true and deviceLocation false.
            val state = StateVO(deviceLocation = gps == true, gpsPermission = permission == true)
            // callPage touches the web view, so the call is moved onto the main thread.
            runOnUiThread { callPage("connectSocketAndJoinRoomResult(${state.toJsonObject()})") }
        }
    }

    /**
     * As DownloadTask's notification: success opens the PDF, failure opens this screen.
     */
    fun showDownloadNotification(fileName: String, fileUri: Uri?, isSuccess: Boolean) {
        val nm = getSystemService(NotificationManager::class.java)
        val channel = NotificationChannel(getString(R.string.app_name), getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
        // The channel's id and name are both the app name; creating a channel that already exists
        // does not add a second one, so repeating this on every call keeps a single channel.
        nm.createNotificationChannel(channel)
        val text = "$fileName " + getString(if (isSuccess) R.string.care_report_download_success else R.string.care_report_download_fail)
        val intent = if (isSuccess && fileUri != null) {
            // file:// URIs are exposed through the FileProvider, as DownloadTask does.
            val uri = if (fileUri.scheme == "file") FileProvider.getUriForFile(this, "kr.belravik.caregiver.fileprovider", File(fileUri.path!!)) else fileUri
            Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            Intent(this, MainActivity::class.java)
        }
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later; with request code
        // 0, FLAG_UPDATE_CURRENT updates a matching existing PendingIntent instead of adding
        // another.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(this, channel.id)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()
        // The id is the clock's low 32 bits, so each call normally gets a new id and the
        // notifications stack rather than replace one another.
        nm.notify(System.currentTimeMillis().toInt(), notification)
    }

    /**
     * Calls window.ourComponent.<function> on the page, the page's own callback object.
     */
    private fun callPage(function: String) {
        // For example, callPage("loginSnsResult({})") loads
        // javascript:window.ourComponent.loginSnsResult({});, which runs inside the page currently
        // shown.
        binding.webView.loadUrl("javascript:window.ourComponent.$function;")
    }

    /**
     * The settings WebViewActivity gives its own web view.
     */
    private fun setWebView(view: WebView) {
        view.settings.apply {
            // Every load goes to the network, so pages are never served from cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
            defaultTextEncodingName = "utf-8"
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            setGeolocationEnabled(true)
            domStorageEnabled = true
            loadsImagesAutomatically = true
            useWideViewPort = true
            loadWithOverviewMode = true
            allowContentAccess = true
            // An https page may not load http subresources.
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            // Fixed at 100 so that the system font scale does not resize the page text.
            textZoom = 100
            // Appends the app version and connectionType/webview to the default agent string, so
            // every request carries them.
            userAgentString = "$userAgentString AppANDROID/${Utils.getAppVersion(mCtx)} connectionType/webview"
        }
    }

    private val webClientCallback = object : WebClientCallback() {
        override fun onPageFinished() {
            // Posted rather than run in place, so the work runs on the main looper after the
            // client callback returns.
            handler.post(WebClientCallbackPageFinishedRunnable(this@MainActivity))
        }
    }

    private val chromeClientCallback = object : ChromeClientCallback() {
        override fun onJsAlert(message: String, result: JsResult) {
            // The page's script waits until the JsResult is confirmed or cancelled, so the
            // dialog's only button confirms it.
            Utils.showAlertDialog(mCtx, message, { _, _ -> result.confirm() }, null)
        }

        override fun onJsConfirm(message: String, result: JsResult) {
            // The positive button makes the page's confirm() return true; the negative button
            // makes it return false.
            Utils.showAlertDialog(mCtx, message, { _, _ -> result.confirm() }, { _, _ -> result.cancel() })
        }

        override fun onShowFileChooser(view: WebView, callback: ValueCallback<Array<Uri>>, params: WebChromeClient.FileChooserParams) {
            // The callback is held until the picker's result arrives in onActivityResult under
            // REQUEST_PHOTO_PICKER.
            filePathCallback = callback
            startActivityForResult(params.createIntent(), Constants.REQUEST_PHOTO_PICKER)
        }
    }

    /**
     * What the page calls as window.Android.<method>; calls arrive off the main thread.
     */
    inner class WebViewBridge {
        @JavascriptInterface
        fun loginSns(type: String) {
            runOnUiThread {
                try {
                    // Any exception from the login is only logged, so the page gets no result in
                    // that case.
                    SNSHelper.login(type, this@MainActivity, callbackManager, WebViewBridgeLoginSnsCallback(this@MainActivity), WebViewBridgeLoginSnsFailure)
                } catch (e: Exception) {
                    LogUtil.e(tagLog, "loginSns: $e")
                }
            }
        }

        @JavascriptInterface
        fun setAuthorization(authorization: String, userId: String) {
            // Both values are stored before the key request, which is handed pref and so can read
            // them.
            pref!!.authorization = authorization
            pref!!.userId = userId
            commonViewModel.getRSAPublicKeyApi(pref!!, WebViewBridgeSetAuthorization(this@MainActivity))
        }

        @JavascriptInterface
        fun connectSocketAndJoinRoom(jobId: Int) {
            recursionSocketConnection(jobId, WebViewBridgeConnectSocketAndJoinRoom(this@MainActivity, jobId))
        }

        @JavascriptInterface
        fun downloadFile(fileName: String, fileUrl: String) {
            runOnUiThread {
                // The dialog is shown before downloadFile is called and kept in progressDialog for
                // the rest of the screen's life.
                progressDialog = DownloadProgressDialog(this@MainActivity, fileName).also { it.show() }
                fileDownloadViewModel.downloadFile(fileName, fileUrl)
            }
        }

        @JavascriptInterface
        fun branchEvent(eventName: String, alias: String, customData: String) {
            // customData must be a JSON object string; anything else throws JSONException out of
            // the bridge call. Each key of the object becomes one entry of the list passed to
            // trackBranchEvent.
            val data = JSONObject(customData)
            Utils.trackBranchEvent(eventName, this@MainActivity, alias, data.keys().asSequence().map(WebViewBridgeBranchEventPairs(data)).toList())
        }

        /** A page in the app's web view screen; its main and my-page buttons come back in onActivityResult. */
        @JavascriptInterface
        fun openWebView(url: String) {
            runOnUiThread {
                // Starting with REQUEST_OPEN_WEB routes the screen's returned path to
                // onActivityResult.
                startActivityForResult(Intent(this@MainActivity, WebViewActivity::class.java).putExtra("webViewUrl", url), Constants.REQUEST_OPEN_WEB)
            }
        }

        @JavascriptInterface
        fun openCertification(type: String) {
            runOnUiThread { startActivity(Intent(this@MainActivity, CertificationActivity::class.java).putExtra("type", type)) }
        }

        @JavascriptInterface
        fun openChatbot() {
            runOnUiThread { startActivity(Intent(this@MainActivity, ChatbotActivity::class.java)) }
        }

        @JavascriptInterface
        fun openPhoneBook() {
            runOnUiThread { startActivity(Intent(this@MainActivity, PhoneBookActivity::class.java)) }
        }

        /** The sheet of the latest position the accompany service reported; none yet, nothing shows. */
        @JavascriptInterface
        fun showLocationTracker() {
            runOnUiThread {
                AccompanySocketManager.latestAccompany?.let { LocationTrackerDialog(it).show(supportFragmentManager, "locationTracker") }
            }
        }

        /** Ends the accompany job: stops the location service and releases the socket. */
        @JavascriptInterface
        fun stopAccompany() {
            runOnUiThread {
                AccompanySocketManager.stopPollingAccompanyInfo(this@MainActivity)
                AccompanySocketManager.release()
            }
        }

        @JavascriptInterface
        fun callAnalytics(type: String) {
            // Qualified with this@MainActivity because an unqualified callAnalytics here would
            // call this bridge method itself.
            this@MainActivity.callAnalytics(type)
        }
    }

    companion object {
        /** The bridge's name on the page (window.Android). */
        const val JS_BRIDGE_NAME = "Android"

        /** The popup ad shown when the main page first appears. */
        const val POPUP_AD_UNIT_ID = "caregiver_main_popup"
    }
}
