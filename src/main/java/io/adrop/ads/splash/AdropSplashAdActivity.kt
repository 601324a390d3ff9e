/*
 * Shows a splash ad and then moves on. onCreate reads the unit id and a clamped request timeout
 * from resources, may skip straight to the next activity when the launch carries a link,
 * initializes the SDK and binds the image view. Binding also starts the ad load. The load result
 * sets txId and hands off, on the SDK executor, to onCreativeReady, which checks the cached image,
 * schedules the impression and show timers and fades the bitmap in. finishAndNavigate cancels both
 * timers, starts the next activity and reports CLOSE. Every metric passes through the SDK executor
 * to the callback, which sends it with adUnitId and the current txId.
 */
package io.adrop.ads.splash

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.children
import io.adrop.ads.Adrop
import io.adrop.ads.AdropInternal
import io.adrop.ads.R
import io.adrop.ads.helper.StringUtils
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.AdropMetricCode
import java.util.Timer
import java.util.regex.Pattern
import kotlin.math.min
import kotlinx.coroutines.launch

/**
 * Splash activity that shows a splash ad configured through the adrop_splash_ad_* resources.
 * When launched:
 *
 * 1. Installs the SplashScreen compat on API 31 and above.
 * 2. Loads the ad via [AdropSplashAdImpl.loadAd] with a request timeout clamped to 500..3000 ms.
 * 3. Displays the cached creative image, then moves on to the configured next activity.
 * 4. Reports the CLOSE metric through the callback when finishing, with the impressed flag.
 */
class AdropSplashAdActivity : AppCompatActivity() {
    /**
     * finishAndNavigate resolves this with Class.forName. While it is null, finishing starts no
     * activity.
     */
    private var nextActivityName: String? = null
    /**
     * Created in onCreate and used by onCreativeReady to schedule ShowTimerTask. finishAndNavigate
     * cancels it and sets it to null.
     */
    private var timeoutTimer: Timer? = null
    /**
     * Replaced on every resume and cancelled on pause, so the impression delay starts over each
     * time the screen returns.
     */
    private var impressionTimer: Timer? = null
    /**
     * Its value when the activity finishes becomes the impressed flag of the CLOSE metric.
     */
    internal var impressionSent = false
    private var splashAdImpl: AdropSplashAdImpl? = null

    private lateinit var imageView: ImageView

    // Metrics go to the ad service with the unit and the shown ad's txId.
    private var callback: ((AdropMetricCode, AdropErrorCode?, Boolean?) -> Unit)? = { metricCode, _, _ ->
        AdropInternal.getInstance().let { adrop -> adrop.scope.launch { adrop.api().reportMetric(metricCode, adUnitId, txId) } }
    }
    private var creativeId: String = ""
    /**
     * Stays empty until the load returns an ad. Empty means there is no ad, and it also keeps
     * onResume from scheduling an impression.
     */
    private var txId: String = ""
    internal var adUnitId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            installSplashScreen().setOnExitAnimationListener { splashScreenView ->
                splashScreenView.remove()
            }
        }

        adUnitId = resources.getString(R.string.adrop_splash_ad_unit_id)
        // An app integer resource with this name overrides the library default. The value is
        // clamped to 500..3000, so 200 becomes 500 and 5000 becomes 3000. Any resource failure
        // gives 1000 ms.
        val splashAdRequestTimeout: Long = try {
            val timeoutResId =
                resources.getIdentifier("adrop_splash_ad_request_timeout", "integer", packageName)
            val configuredTimeout = if (timeoutResId > 0) {
                resources.getInteger(timeoutResId)
            } else {
                resources.getInteger(R.integer.adrop_splash_ad_request_timeout)
            }
            when {
                configuredTimeout < 500 -> 500L
                configuredTimeout > 3000 -> 3000L
                else -> configuredTimeout.toLong()
            }
        } catch (_: Exception) {
            DEFAULT_REQUEST_TIMEOUT_MS
        }
        splashAdImpl = AdropSplashAdImpl(
            this,
            adUnitId,
            splashAdRequestTimeout,
        )
        nextActivityName = resources.getString(R.string.adrop_splash_ad_next_activity)

        timeoutTimer = Timer()

        val skipSplashAdIfPushNotificationClicked = resources.getBoolean(
            R.bool.adrop_splash_ad_skip_push_notification_clicked
        )
        // This is computed before super.onCreate. Any string extra holding a link that some
        // activity can open counts as a push click.
        val isPushNotificationClicked = this.findLinkUri() != null

        super.onCreate(savedInstanceState)
        // 푸시 알림 여부 판단해서 스플래시 없이 이동만 할건지
        if (skipSplashAdIfPushNotificationClicked && isPushNotificationClicked) {
            // The ad is never loaded, but finishAndNavigate still reports CLOSE.
            finishAndNavigate()
            return
        }
        // SDK 초기화
        if (runCatching { AdropInternal.getInstance().initialize() }.isSuccess) {
            // The check runs again only when the SDK is already initialized. If it throws, the SDK
            // is initialized again.
            try {
                AdropInternal.getInstance().initialize()
            } catch (e: Exception) {
                Adrop.initialize(application, true)
            }
        }
        try {
            // If the main layout fails to inflate, the fallback layout is used. bindImageView runs
            // in both cases, and it starts the ad load.
            setContentView(R.layout.activity_adrop_splash_ad)
        } catch (e: Exception) {
            setContentView(R.layout.activity_adrop_splash_ad_fallback)
        } finally {
            bindImageView()
        }
    }

    private fun bindImageView() {
        try {
            imageView = findViewById(R.id.adrop_splash_ad_image)
        } catch (_: Exception) {
            finishAndNavigate()
        }
        // The result may be null. A null result gives an empty txId and the default display time.
        splashAdImpl?.loadAd { result ->
            val txId = result?.txId ?: ""
            // An empty txId means there is no ad, and onCreativeReady rejects it.
            this.txId = txId
            creativeId = if (result != null) StringUtils.extractSuffix(result.txId) else ""
            val creativeValue = result?.creative ?: ""
            val closeTimeMs = result?.closeTime ?: DEFAULT_DISPLAY_DURATION_MS.toInt()

            // onCreativeReady runs on the SDK executor rather than in the load callback.
            AdropInternal.getInstance().executor.execute {
                onCreativeReady(creativeValue, closeTimeMs)
            }
        }
    }

    private fun onCreativeReady(creativeValue: String, closeTimeMs: Int) {
        // For an empty txId, INVALID is reported here and finishAndNavigate then reports CLOSE.
        if (txId.isEmpty()) {
            reportMetric(AdropMetricCode.INVALID)
            finishAndNavigate()
            return
        }

        // With no splashAdImpl the cache check is skipped. showCreative then gets a null file and
        // reports INVALID.
        val notInCache = splashAdImpl?.let { impl ->
            val file = impl.imageFileFor(creativeValue)
            file == null || !file.exists()
        } ?: false
        if (notInCache) {
            reportMetric(AdropMetricCode.INVALID)
            finishAndNavigate()
            return
        }

        if (txId.isNotEmpty()) {
            impressionTimer = Timer()
            // ImpressionTimerTask fires after 500 ms unless onPause cancels the timer first.
            impressionTimer?.schedule(ImpressionTimerTask(this, txId), DEFAULT_IMPRESSION_DELAY)
        }

        // The display time is the ad's closeTime when it is positive. Otherwise it comes from the
        // app's adrop_splash_ad_max_timeout integer, or else the library default. It is clamped to
        // 500..3000, so a closeTime of 4000 gives 3000 ms. A resource error gives 2000 ms.
        timeoutTimer?.schedule(
            ShowTimerTask(this),
            // Ensure the minimum display duration is at least 500ms
            try {
                val maxTimeoutResId =
                    resources.getIdentifier("adrop_splash_ad_max_timeout", "integer", packageName)
                val displayDurationMs = if (closeTimeMs > 0) {
                    closeTimeMs
                } else if (maxTimeoutResId > 0) {
                    resources.getInteger(maxTimeoutResId)
                } else {
                    resources.getInteger(R.integer.adrop_splash_ad_display_duration)
                }
                when {
                    displayDurationMs < 500 -> 500L
                    displayDurationMs > 3000 -> 3000L
                    else -> displayDurationMs.toLong()
                }
            } catch (_: Exception) {
                DEFAULT_DISPLAY_DURATION_MS
            }
        )

        showCreative(creativeValue)
    }

    /**
     * The image starts transparent until layoutImageView fades it in. A successful decode reports
     * VALID. A read or decode failure reports INVALID with an internal error but does not finish
     * the activity.
     */
    fun showCreative(creativeValue: String) {
        val cachedFile = splashAdImpl?.imageFileFor(creativeValue)
        if (cachedFile == null) {
            reportMetric(AdropMetricCode.INVALID)
            finishAndNavigate()
            return
        }

        try {
            // An undecodable file gives null, which fails like a read error.
            val bitmap = checkNotNull(cachedFile.inputStream().use { BitmapFactory.decodeStream(it) })
            imageView.setImageBitmap(bitmap)
            imageView.alpha = 0f

            // Posted to the view, so the sizing and fade run after this call returns.
            imageView.post {
                layoutImageView()
            }
            reportMetric(AdropMetricCode.VALID)
        } catch (_: Exception) {
            reportMetric(AdropMetricCode.INVALID, AdropErrorCode.ERROR_CODE_INTERNAL)
        }
    }

    /**
     * Width is the screen width minus two 24 dp margins, capped at 520 dp, and height is 3/4 of
     * it. For example, at density 2 on a 1080 px wide screen, width = min(1040, 984) = 984 and
     * height = 738.
     */
    private fun layoutImageView() {
        imageView.animate()
            .alpha(1f)
            .setDuration(300L)
            .setInterpolator(PathInterpolator(0.76f, 0f, 0.24f, 1f))
            .start()

        val margin24 = (24 * resources.displayMetrics.density).toInt()
        val availableWidth = resources.displayMetrics.widthPixels - 2 * margin24
        val maxSizeWidth = (520 * resources.displayMetrics.density).toInt()
        val width = min(maxSizeWidth, availableWidth)
        // 4:3 ratio (width : height) for splash ad image
        val height = (width * 3 / 4)

        val contentView = findViewById<ViewGroup>(android.R.id.content)
        val screenHeight = resources.displayMetrics.heightPixels
        var maxPossibleVisibleHeight = screenHeight

        // The first ImageView sibling other than the ad image limits the height: (screenHeight −
        // its layout height) / 2 − 36 dp. If the root is not a RelativeLayout or has no children,
        // the limit stays at the full screen height.
        try {
            val rootLayout = contentView?.children?.first()

            for (child in (rootLayout as RelativeLayout).children) {
                if (child is ImageView) {
                    if (child.id == imageView.id) continue
                    val secondChildHeight = child.layoutParams.height
                    val bottomSpace =
                        (resources.displayMetrics.heightPixels - secondChildHeight) / 2
                    val gap = (36 * resources.displayMetrics.density).toInt()

                    val secondChildBottomY = bottomSpace - gap
                    maxPossibleVisibleHeight = secondChildBottomY
                    break
                }
            }
        } catch (_: Exception) {
        }
        // The 4:3 height is kept unless it exceeds the limit, in which case the box gets shorter
        // than 4:3.
        val finalHeight = min(height, maxPossibleVisibleHeight)

        // The box is anchored at the bottom center, and FIT_CENTER keeps the bitmap's own aspect
        // ratio inside it.
        val params = RelativeLayout.LayoutParams(width, finalHeight)
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

        imageView.layoutParams = params
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView.requestLayout()
    }

    override fun onResume() {
        // The impression needs 500 ms of continuous foreground, because onPause cancels this timer
        // and each resume starts it again.
        if (txId.isNotEmpty()) {
            impressionTimer = Timer()
            impressionTimer?.schedule(ImpressionTimerTask(this, txId), DEFAULT_IMPRESSION_DELAY)
        }
        super.onResume()
    }

    override fun onPause() {
        impressionTimer?.cancel()
        impressionTimer = null
        super.onPause()
    }

    /**
     * Transition to the configured next activity and finish this one. Sends the close metric
     * through the callback.
     */
    fun finishAndNavigate() {
        // Once finish() has been called, later calls return here without navigating or reporting
        // again.
        if (isFinishing || isDestroyed) return

        timeoutTimer?.cancel()
        timeoutTimer = null
        impressionTimer?.cancel()
        impressionTimer = null

        nextActivityName?.let {
            // The launch's action, data (or the link found in extras) and extras are passed on, so
            // a notification link reaches the next activity.
            val intent = Intent(this, Class.forName(it))
            intent.action = getIntent()?.action
            intent.data = this@AdropSplashAdActivity.intent?.data ?: findLinkUri()
            intent.putExtras(this@AdropSplashAdActivity.intent)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }
        // CLOSE carries reportMetric's default error code, and the impressed flag is taken as it
        // stands at this moment.
        reportMetric(AdropMetricCode.CLOSE, impressed = impressionSent)
        finish()
    }

    /**
     * Attempt to parse a link out of any string extra in [getIntent] that some activity can open.
     * Used to detect push-notification click-through launches so the consumer can skip the ad.
     */
    private fun findLinkUri(): Uri? {
        try {
            val pattern = Pattern.compile("([a-zA-Z][a-zA-Z\\d+-.]*://[\\w-]+(?:\\.[\\w-]+)*(?:/[\\w.,@?^=%&:/~+#-]*[\\w@?^=%&/~+#-])?)")

            intent?.extras?.keySet()?.forEach { key ->
                val value = intent?.extras?.get(key)

                var match = (value as? String)

                if (match != null) {
                    if (pattern.matcher(match).find()) {
                        val activities = packageManager.queryIntentActivities(
                            Intent(
                                Intent.ACTION_VIEW, match?.toUri()
                            ), PackageManager.MATCH_DEFAULT_ONLY
                        )
                        if (activities.isEmpty()) {
                            match = null
                        }
                    } else {
                        match = null
                    }
                }

                // If any string extra contains a URI, consider this a push-notification launch
                if (match != null) {
                    return match.toUri()
                }
            }
        } catch (e: Exception) {
            // Any failure while reading the extras is treated as no link.
            return null
        }
        return null
    }

    /**
     * The defaults are the AD_NO_FILL error and impressed false. The default callback ignores both
     * values.
     */
    fun reportMetric(metricCode: AdropMetricCode, errorCode: AdropErrorCode? = AdropErrorCode.ERROR_CODE_AD_NO_FILL, impressed: Boolean? = false) {
        sendMetric(metricCode, errorCode, impressed)
    }

    /**
     * The callback runs on the SDK executor, so the caller does not wait for the report.
     */
    private fun sendMetric(metricCode: AdropMetricCode, errorCode: AdropErrorCode?, impressed: Boolean?) {
        val executor = AdropInternal.getInstance().executor
        executor.execute {
            invokeCallback(metricCode, errorCode, impressed)
        }
    }

    private fun invokeCallback(metricCode: AdropMetricCode, errorCode: AdropErrorCode?, impressed: Boolean?) {
        callback?.invoke(metricCode, errorCode, impressed)
    }

    /**
     * Fallbacks in ms: the request timeout when resources fail, the impression delay, and the
     * display time used when neither a resource nor closeTime applies.
     */
    companion object {
        private const val DEFAULT_REQUEST_TIMEOUT_MS = 1000L
        private const val DEFAULT_IMPRESSION_DELAY = 500L
        private const val DEFAULT_DISPLAY_DURATION_MS = 2000L
    }
}
