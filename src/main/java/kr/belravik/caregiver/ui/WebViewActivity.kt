/*
 * Hosts a full-screen WebView that loads the URL passed in the "webViewUrl" intent extra and
 * manages pop-up windows that the page opens. init attaches a WebClient and a ChromeClient that
 * report to the two callback objects at the bottom. The WebClient callback hands non-web URL
 * schemes to other apps or to a store page. The ChromeClient callback shows JavaScript alerts and
 * confirms as dialogs and builds a second WebView for window.open requests. popupIndex and
 * popupView track that pop-up, and the back handling and closePopup read and reset them.
 */
package kr.belravik.caregiver.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.webkit.JsResult
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import kr.belravik.caregiver.R
import kr.belravik.caregiver.databinding.ActivityWebViewBinding
import kr.belravik.caregiver.utils.Utils
import kr.belravik.caregiver.utils.webview.ChromeClient
import kr.belravik.caregiver.utils.webview.ChromeClientCallback
import kr.belravik.caregiver.utils.webview.WebClient
import kr.belravik.caregiver.utils.webview.WebClientCallback
import java.net.URISyntaxException

class WebViewActivity : BaseActivity() {

    private lateinit var binding: ActivityWebViewBinding
    private lateinit var webClient: WebClient
    private lateinit var chromeClient: ChromeClient
    /**
     * Read once in onCreate; init unwraps it with !!, so callers must always supply the extra.
     */
    private var webViewUrl: String? = null
    /**
     * Child index of the pop-up WebView inside mainLayer, or -1 when none is tracked; the back
     * logic treats only values above zero as an open pop-up.
     */
    private var popupIndex = -1
    private var popupView: WebView? = null
    /**
     * Holds the latest JavaScript alert or confirm dialog; each new dialog replaces the reference.
     */
    private var dialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The screen slides up over a still previous screen, and the closing paths in
        // onBackPressed pair this with a slide-down exit.
        overridePendingTransition(R.anim.sliding_up, R.anim.stay)
        window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = getColor(R.color.transparent)
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_web_view)
        binding.activity = this
        webViewUrl = intent.getStringExtra("webViewUrl")
        init()
    }

    /**
     * Back order: with no URL loaded the screen closes; with a pop-up open it goes back in the
     * pop-up's history or closes the pop-up; otherwise the main WebView goes back, or the screen
     * closes once its history is empty.
     */
    override fun onBackPressed() {
        if (binding.webView == null) {
            finish()
            overridePendingTransition(R.anim.stay, R.anim.sliding_down)
            return
        }

        val originalUrl = binding.webView.url
        if (TextUtils.isEmpty(originalUrl)) {
            finish()
            overridePendingTransition(R.anim.stay, R.anim.sliding_down)
            return
        }
        if (popupIndex > 0) {
            if (popupView == null || !popupView!!.canGoBack()) {
                closePopup()
                return
            }
            popupView!!.goBack()
            return
        }

        if (binding.webView == null || !binding.webView.canGoBack()) {
            finish()
            overridePendingTransition(R.anim.stay, R.anim.sliding_down)
            return
        }
        binding.webView.goBack()
    }

    /**
     * Toolbar handler reached through binding.activity. Back mirrors onBackPressed but finishes
     * without the slide-down animation, and it assumes popupView is non-null whenever popupIndex
     * is above zero.
     */
    fun onClick(v: View) {
        when (v.id) {
            R.id.web_view_back -> {
                if (popupIndex > 0) {
                    if (popupView!!.canGoBack()) {
                        popupView!!.goBack()
                    } else {
                        closePopup()
                    }
                } else {
                    if (binding.webView.canGoBack()) {
                        binding.webView.goBack()
                    } else {
                        finish()
                    }
                }
            }
            R.id.web_view_forward -> {
                if (binding.webView.canGoForward()) {
                    binding.webView.goForward()
                }
            }
            R.id.web_view_refresh -> binding.webView.reload()
            // Both home buttons return RESULT_OK with a "path" extra, such as "/main", for the
            // caller to open, then close this screen.
            R.id.web_view_main -> {
                val intent = Intent()
                intent.putExtra("path", "/main")
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            R.id.web_view_my_page -> {
                val intent = Intent()
                intent.putExtra("path", "/mypage")
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    /**
     * Must run after binding is set and webViewUrl is read, because it loads that URL. The
     * callbacks are registered before setWebView attaches the clients.
     */
    fun init() {
        webClient = WebClient(mCtx)
        webClient.registerCallback(webClientCallback)
        chromeClient = ChromeClient()
        chromeClient.registerCallback(chromeClientCallback)
        setWebView(binding.webView)
        binding.webView.loadUrl(webViewUrl!!)
    }

    /**
     * Used for the main WebView and for every pop-up, so both get the same settings and share the
     * same client instances.
     */
    private fun setWebView(view: WebView) {
        val settings = view.settings

        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.defaultTextEncodingName = "utf-8"
        settings.javaScriptEnabled = true
        // Multiple-window support together with automatic window opening lets window.open calls
        // reach onCreateWindow below instead of loading in place.
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.setSupportMultipleWindows(true)
        settings.setGeolocationEnabled(true)
        settings.domStorageEnabled = true
        settings.setDatabaseEnabled(true)
        settings.pluginState = WebSettings.PluginState.ON
        settings.loadsImagesAutomatically = true
        settings.setSupportZoom(true)
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.builtInZoomControls = true
        settings.allowContentAccess = true

        // The safe-browsing setter only exists from API 26, so older devices keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.safeBrowsingEnabled = false
        }

        // Tag the user agent so the web side can recognise the app and its version
        var userAgent = settings.userAgentString
        // If Utils.getAppVersion returned "1.2.3", the agent would end with " AppANDROID/1.2.3
        // connectionType/webview".
        userAgent = userAgent + " AppANDROID/" + Utils.getAppVersion(mCtx)
        userAgent = userAgent + " connectionType" + "/webview"
        settings.userAgentString = userAgent

        binding.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // Pages loaded from file URLs cannot read other files or other origins. HTTPS pages never
        // load HTTP resources. A textZoom of 100 keeps the page at 100% text size whatever the
        // system font scale.
        settings.setAllowFileAccessFromFileURLs(false)
        settings.setAllowUniversalAccessFromFileURLs(false)
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        settings.textZoom = 100

        view.webViewClient = webClient
        view.webChromeClient = chromeClient
        view.setVerticalScrollbarOverlay(true)
    }

    /**
     * Asks the pop-up page to close itself, drops the reference and removes the view at the stored
     * index. If the removal throws, popupIndex is cleared first, so the onBackPressed call takes
     * the main-WebView branch. In every case the main WebView is brought back in front.
     */
    private fun closePopup() {
        if (popupView != null) {
            popupView!!.loadUrl("javascript:self.close();")
            popupView = null
            try {
                binding.mainLayer.removeViewAt(popupIndex)
            } catch (e: Exception) {
                popupIndex = -1
                onBackPressed()
            }
        }
        popupIndex = -1
        binding.webView.bringToFront()
    }

    /**
     * Receives URL-loading and page-progress events from the WebClient.
     */
    var webClientCallback: WebClientCallback = object : WebClientCallback() {
        override fun shouldOverrideUrlLoading(url: String, shouldOverrideUrlLoading: Boolean): Boolean {
            // Any scheme other than http, https or javascript is parsed as an intent URI, and its
            // data is opened with ACTION_VIEW. Returning true stops the WebView from loading it,
            // and a parse failure returns false.
            if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("javascript:")) {
                val intent: Intent

                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                } catch (e: URISyntaxException) {
                    return false
                }

                try {
                    val uri = Uri.parse(intent.dataString)
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                    return true
                } catch (e: ActivityNotFoundException) {
                    if (url.startsWith("ispmobile://")) {
                        try {
                            packageManager.getPackageInfo("kvp.jjy.MispAndroid320", 0)
                        } catch (e2: PackageManager.NameNotFoundException) {
                            val packageIntent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp")
                            )
                            startActivity(packageIntent)
                            return true
                        }
                        // The package is installed but could not handle the link; the URL is still
                        // consumed.
                        return true
                    } else if (url.contains("kb-acp")) {
                        try {
                            val kbIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                            val aintent = Intent(Intent.ACTION_VIEW)
                            aintent.data = Uri.parse("market://details?id=com.kbcard.kbkookmincard")
                            startActivity(aintent)
                        } catch (e2: URISyntaxException) {
                        }
                    } else if (url.startsWith("intent://")) {
                        try {
                            val iintent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                            val packageName = iintent.`package`
                            val newiintent = Intent(Intent.ACTION_VIEW)
                            newiintent.data = Uri.parse("market://search?q=$packageName")
                            startActivity(newiintent)
                        } catch (e3: URISyntaxException) {
                        }
                    }
                    return true
                }
            }
            // Web and javascript URLs defer to the base callback's decision.
            return super.shouldOverrideUrlLoading(url, shouldOverrideUrlLoading)
        }

        override fun onPageStarted() {
            binding.progressBar.visibility = View.VISIBLE
            // Raised to the front so the progress bar stays visible above any pop-up layer.
            binding.progressBar.bringToFront()
        }

        override fun onPageFinished() {
            binding.progressBar.visibility = View.INVISIBLE
        }
    }

    /**
     * Turns JavaScript dialogs and window requests from the ChromeClient into native dialogs and
     * pop-up views.
     */
    var chromeClientCallback: ChromeClientCallback = object : ChromeClientCallback() {

        override fun onJsAlert(message: String, result: JsResult) {
            val alert = AlertDialog.Builder(mCtx)
            alert.setTitle(mCtx.getString(R.string.noti_title))
            // Not cancelable, so the only way out is OK, which confirms the JsResult and lets the
            // page's script continue.
            alert.setMessage(message).setCancelable(false)
                .setPositiveButton(mCtx.getString(R.string.ok), object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        result.confirm()
                    }
                })
            dialog = alert.create()
            dialog!!.show()
        }

        override fun onJsConfirm(message: String, result: JsResult) {
            val alert = AlertDialog.Builder(mCtx)
            alert.setTitle(mCtx.getString(R.string.noti_title))
            // OK confirms and Cancel cancels, which gives window.confirm its true or false result.
            // Back cannot dismiss the dialog, so the JsResult is always answered.
            alert.setMessage(message).setCancelable(false)
                .setPositiveButton(mCtx.getString(R.string.ok), object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        result.confirm()
                    }
                })
                .setNegativeButton(mCtx.getString(R.string.cancel), object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        result.cancel()
                    }
                })

            dialog = alert.create()
            dialog!!.show()
        }

        override fun onCreateWindow(view: WebView, resultMsg: Message) {
            // The new WebView gets the same settings and the opener's layout params. It is
            // returned through the WebViewTransport in resultMsg, and sendToTarget lets WebView
            // load the new window's content into it.
            val newWebView = WebView(mCtx)
            setWebView(newWebView)
            newWebView.layoutParams = view.layoutParams
            binding.mainLayer.addView(newWebView)
            newWebView.requestFocus()
            val transport = resultMsg.obj as WebView.WebViewTransport
            transport.webView = newWebView
            resultMsg.sendToTarget()
            newWebView.bringToFront()
            // Recorded after addView, so the index is the pop-up's real position in mainLayer.
            // Only one pop-up is tracked, and a second window.open overwrites both fields.
            popupIndex = binding.mainLayer.indexOfChild(newWebView)
            popupView = newWebView
        }

        // Runs when the page's script closes its window; closePopup then removes the layer at
        // popupIndex and restores the main WebView.
        override fun onCloseWindow(window: WebView) {
            binding.webView.removeView(window)
            closePopup()
        }
    }
}
