/*
 * Hosts a prepared ad web view full screen and reports events to a ResultReceiver, each sent with
 * result code 1002 and an Adrop_Interstitial_Action value. Setup locks orientation, reads the
 * receiver and tx id from the launching intent and attaches the web view that AdropWebViewManager
 * holds under that id. onPause and onResume keep two per-activity preference timestamps so
 * onBackPressed can measure visible time without the paused gaps. Closing by back or by the web
 * view's close request sends action 2002, finishes, and destroys the cached web view.
 */
package io.adrop.ads.interstitial

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.ResultReceiver
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import io.adrop.ads.R
import io.adrop.ads.webview.AdropWebViewManager

class AdropInterstitialAdActivity : AppCompatActivity() {
    private var container: FrameLayout? = null
    var resultReceiver: ResultReceiver? = null
    var txId: String = ""

    companion object {
        const val NO_ACTION: Int = 0


        /**
         * Sends action 2001 with the clicked URL; nothing is sent if the intent carried no
         * receiver.
         */
        private fun sendOpenUrl(activity: AdropInterstitialAdActivity, url: String?) {
            val bundle = Bundle()
            bundle.putInt("Adrop_Interstitial_Action", 2001)
            bundle.putString("Adrop_Interstitial_Open_Url", url)
            activity.resultReceiver?.send(1002, bundle)
        }
    }

    @SuppressLint("MissingSuperCall")
    @Suppress("OVERRIDE_DEPRECATION")
    override fun onBackPressed() {
        val webView = AdropWebViewManager.getWebView(txId)

        val currentTimeMillis = System.currentTimeMillis()
        // With no stored foreground time the default is now, giving passed 0, so back is ignored
        // whenever the web view exists.
        val foreground = getPreferences(MODE_PRIVATE).getLong("interstitial_activity_foreground", currentTimeMillis)
        val passed = currentTimeMillis - foreground

        // Back is ignored for the first 30 seconds while the ad web view exists
        if (passed < 30000 && webView != null) {
            return
        }

        // super is not called, so this finish is the only way back closes the activity.
        val bundle = Bundle()
        bundle.putInt("Adrop_Interstitial_Action", 2002)
        resultReceiver?.send(1002, bundle)
        finish()
        AdropWebViewManager.destroy(txId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If setup throws, action 2004 is sent and the activity finishes; the receiver is still
        // null if the failure came before it was read.
        try {
            setupLayout(savedInstanceState)
        } catch (e: Exception) {
            val bundle = Bundle()
            bundle.putInt("Adrop_Interstitial_Action", 2004)
            resultReceiver?.send(1002, bundle)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        resultReceiver = null
        container?.removeAllViews()
    }

    override fun onPause() {
        super.onPause()

        // commit = true writes synchronously, so the pause time is stored before onResume reads
        // it.
        getPreferences(MODE_PRIVATE).edit(commit = true) { putLong("interstitial_activity_background", System.currentTimeMillis()) }
    }

    override fun onResume() {
        super.onResume()

        // Moves the foreground time forward by the paused gap: foreground 1000, paused at 11000,
        // resumed at 20000 gives shownTime 10000 and new foreground 10000, so a back press at
        // 25000 measures 15000 ms visible. After setupLayout clears both keys, they default to 0
        // and foreground becomes now.
        val currentTimeMillis = System.currentTimeMillis()
        val shownTime = getPreferences(MODE_PRIVATE).getLong("interstitial_activity_background", 0L) - getPreferences(MODE_PRIVATE).getLong("interstitial_activity_foreground", 0L)
        val foreground = currentTimeMillis - shownTime

        getPreferences(MODE_PRIVATE).edit(commit = true) {
            putLong("interstitial_activity_foreground", foreground)
            remove("interstitial_activity_background")
        }
    }

    /**
     * Orientation is locked to the current one; landscape uses the user landscape mode so either
     * landscape side is allowed, and any other value falls back to portrait.
     */
    private fun setupLayout(savedInstanceState: Bundle?) {
        // Get device orientation and fix orientation to user landscape/portrait
        @Suppress("DEPRECATION")
        when (this.resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                @Suppress("SourceLockedOrientationActivity")
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }

            Configuration.ORIENTATION_LANDSCAPE -> {
                @Suppress("SourceLockedOrientationActivity")
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
            }

            else -> {
                @Suppress("SourceLockedOrientationActivity")
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }

        setContentView(R.layout.activity_adrop_interstitial_ad)
        container = findViewById(R.id.interstitial_container)


        @Suppress("DEPRECATION")
        resultReceiver = run {
            // The class-typed getParcelableExtra exists only from API 33; older versions use the
            // deprecated overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(
                    "interstitial_result_receiver",
                    ResultReceiver::class.java
                )
            } else {
                intent.getParcelableExtra<ResultReceiver>("interstitial_result_receiver")
            }
        }

        val bundle = intent.extras
        if (bundle != null) {
            txId = bundle.getString("interstitial_tx_id") ?: ""
        }

        // If no web view is cached under txId, the container stays empty and no click or close
        // listener is set.
        val webView = AdropWebViewManager.getWebView(txId) as AdropInterstitialAdWebView?
        if (webView != null) {
            container?.addView(webView)

            webView.setOnClickRequestedListener { url -> sendOpenUrl(this, url) }
            webView.setOnCloseRequestedListener { closeAd() }
        }

        // Only on a fresh create, not a restore from saved state, are actions 2003 then 2000 sent
        // and the timestamps reset, so a recreation neither resends them nor restarts the
        // back-press delay.
        if (savedInstanceState == null) {
            val openBundle = Bundle()
            openBundle.putInt("Adrop_Interstitial_Action", 2003)
            resultReceiver?.send(1002, openBundle)

            val impressionBundle = Bundle()
            impressionBundle.putInt("Adrop_Interstitial_Action", 2000)
            resultReceiver?.send(1002, impressionBundle)

            // Reset stored timestamps
            getPreferences(MODE_PRIVATE).edit(commit = true) {
                remove("interstitial_activity_foreground")
                remove("interstitial_activity_background")
            }
        }
    }

    /**
     * Same order as an allowed back press: notify the receiver, finish, then release the web view
     * under txId.
     */
    private fun closeAd() {
        val bundle = Bundle()
        bundle.putInt("Adrop_Interstitial_Action", 2002)
        resultReceiver?.send(1002, bundle)
        finish()
        // Remove txId so that this Ad isn't used anymore
        AdropWebViewManager.destroy(txId)
    }
}
