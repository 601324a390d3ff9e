/*
 * Loads one splash ad through AdropSplashAdImpl, shows its cached image, and reports the outcome
 * to a listener. load() stores the transaction id, creative id and close time from the result,
 * then calls show() on the UI executor. show() either reports INVALID followed by CLOSE, or sets
 * the bitmap, starts watching visibility and reports VALID. While the view is visible, one timer
 * reports an impression after 500 ms and another closes the ad after getCloseDelay(). The view
 * must be built with the unitId constructor, because with impl null load() does nothing.
 */
package io.adrop.ads.splash

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.ImageView
import io.adrop.ads.AdropInternal
import io.adrop.ads.helper.StringUtils
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.AdropMetricCode
import java.io.File
import java.io.FileInputStream
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.launch

class AdropSplashAdView
/**
 * This constructor, used for layout inflation, leaves impl null, so load() and the impression
 * tracking call do nothing for views created only through it.
 */
constructor(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    private var impressed = false
    private var closed = false
    // Close delay in milliseconds from the loaded unit, 2000 when the unit is null, clamped by
    // getCloseDelay().
    private var closeTime = 0
    private var impl: AdropSplashAdImpl? = null
    var listener: AdropSplashAdViewListener? = null

    // for impression
    private var timer: Timer? = null
    private var closeTimer: Timer? = null
    var creativeId = ""
        private set
    private var txId = ""

    @Deprecated(
        """Warning: Set the splash ad duration in the ad unit settings on the Adrop console."""
    )
    var displayDuration: Long = 1000
    fun isClosed(): Boolean {
        return closed
    }

    // Every callback is posted to the UI executor. CLOSE also sets closed and stops visibility
    // watching, and codes not listed are ignored.
    private fun reportMetric(code: AdropMetricCode, errorCode: AdropErrorCode?) {
        AdropInternal.getInstance().uiExecutor().execute {
            when (code) {
                AdropMetricCode.VALID -> {
                    listener?.onAdReceived(this@AdropSplashAdView)
                }

                AdropMetricCode.INVALID -> {
                    listener?.onAdFailedToReceive(
                        this@AdropSplashAdView,
                        errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL
                    )
                }

                AdropMetricCode.CLOSE -> {
                    closed = true
                    listener?.onAdClose(this@AdropSplashAdView, impressed)
                    AdropInternal.getInstance().viewWatcher().unwatch(this@AdropSplashAdView)
                }

                AdropMetricCode.AD_IMPR -> {
                    listener?.onAdImpression(this@AdropSplashAdView)
                }

                else -> {
                }
            }
        }
    }

    fun load() {
        // A null unit leaves txId empty, which show() reports as no fill.
        impl?.loadAd {
            val unit = it
            txId = unit?.txId ?: ""
            creativeId = if (unit == null) "" else StringUtils.extractSuffix(unit.txId)
            closeTime = unit?.closeTime ?: 2000
            AdropInternal.getInstance().uiExecutor().execute {
                show(unit?.creative ?: "")
            }
        }
    }

    private fun show(creative: String) {
        // An empty txId means nothing was loaded, so the listener gets a failure and then a close.
        if (txId.isEmpty()) {
            val code = AdropErrorCode.ERROR_CODE_AD_NO_FILL
            reportMetric(AdropMetricCode.INVALID, code)
            reportMetric(AdropMetricCode.CLOSE, null)
            return
        }
        // With impl present, the creative must already exist on disk. With impl null, file below
        // is null and control falls to the final no-fill report.
        if (impl != null && impl?.imageFileFor(creative)?.exists() != true) {
            val code = AdropErrorCode.ERROR_CODE_AD_NO_FILL
            reportMetric(AdropMetricCode.INVALID, code)
            reportMetric(AdropMetricCode.CLOSE, null)
            return
        }
        val file: File? = impl?.imageFileFor(creative)
        if (file != null) {
            try {
                // An undecodable file gives null, which fails like a read error.
                val bitmap = checkNotNull(FileInputStream(file).use { BitmapFactory.decodeStream(it) })
                setImageBitmap(bitmap)
                // Watching starts only after the bitmap is set, so the timers never run for an ad
                // that failed to show.
                watchView()
                reportMetric(AdropMetricCode.VALID, null)
                return
            } catch (e: Exception) {
                // Any exception while reading or decoding becomes an internal error rather than no
                // fill.
                val code = AdropErrorCode.ERROR_CODE_INTERNAL
                reportMetric(AdropMetricCode.INVALID, code)
                reportMetric(AdropMetricCode.CLOSE, null)
                return
            }
        }
        val code = AdropErrorCode.ERROR_CODE_AD_NO_FILL
        reportMetric(AdropMetricCode.INVALID, code)
        reportMetric(AdropMetricCode.CLOSE, null)
    }

    // starts the timers while the view is visible and stops them otherwise
    private fun watchView() {
        AdropInternal.getInstance().viewWatcher().watch(this) { visible ->
            if (closed) {
                release()
            } else if (visible) {
                startTimer()
            } else {
                stopTimer()
                stopCloseTimer()
            }
        }
    }

    private fun release() {
        AdropInternal.getInstance().viewWatcher().unwatch(this)
    }

    // Clamps closeTime to 500..3000 ms: 2000 stays 2000, 100 becomes 500, and 5000 becomes 3000.
    private fun getCloseDelay(): Long {
        var delay = 500
        if (closeTime in 500..3000) {
            delay = closeTime
        } else if (closeTime > 3000) {
            delay = 3000
        }

        return delay.toLong()
    }

    private fun startTimer() {
        // The null check stops repeated visible callbacks from scheduling a second impression
        // timer, and a new close timer is only scheduled together with it.
        if (timer == null) {
            timer = Timer()
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    // The task clears its own timer. After that a later visible callback can
                    // schedule another one, but impressed keeps the impression to one.
                    stopTimer()
                    if (impressed) {
                        return
                    }
                    impressed = true
                    // should call the impression event
                    val adrop = AdropInternal.getInstance()
                    impl?.let { splash -> adrop.scope.launch { adrop.api().trackImpression(splash.unitId, txId) } }
                    // notify the listener of the impression
                    reportMetric(AdropMetricCode.AD_IMPR, null)
                }
            }, 500)
            if (closeTimer == null) {
                closeTimer = Timer()
                closeTimer?.schedule(object : TimerTask() {
                    override fun run() {
                        // The view is read and changed on the main thread.
                        Handler(Looper.getMainLooper()).post {
                            stopCloseTimer()
                            // No close is reported if the ad already closed or the view is no
                            // longer shown, for example after it was hidden.
                            if (closed || !isShown) {
                                return@post
                            }
                            // call the close method
                            reportMetric(AdropMetricCode.CLOSE, null)
                            // After the close is reported, the view is disabled.
                            isEnabled = false
                        }
                    }
                }, getCloseDelay())
            }
        }
    }

    private fun stopTimer() {
        timer?.cancel()
        timer = null
    }

    private fun stopCloseTimer() {
        closeTimer?.cancel()
        closeTimer = null
    }

    val unitId: String
        get() = impl?.unitId ?: ""

    // Builds the loader for the given unit, and adRequestTimeout, 1000 unless given, is passed to
    // it as is.
    constructor(context: Context, unitId: String, adRequestTimeout: Long = 1000) : this(
        context,
        null
    ) {
        impl =
            AdropSplashAdImpl(context, unitId, adRequestTimeout)
    }
}
