/*
 * Two timer tasks drive the splash screen: one reports the impression in the background, and the
 * other hands the end of the display to the executor.
 */
package io.adrop.ads.splash

import io.adrop.ads.AdropInternal
import java.util.TimerTask
import kotlinx.coroutines.launch

/**
 * Reports the impression of the shown ad (its txId) once per screen, however often the timer is
 * scheduled again on resume.
 */
internal class ImpressionTimerTask(
    private val activity: AdropSplashAdActivity,
    private val txId: String,
) : TimerTask() {
    override fun run() {
        // The flag lives on the activity rather than the task, so a fresh task scheduled after
        // resume still sees that the report already went out.
        if (activity.impressionSent) return
        activity.impressionSent = true
        val adrop = AdropInternal.getInstance()
        adrop.scope.launch { adrop.api().trackImpression(activity.adUnitId, txId) }
    }
}

/**
 * Ends the display: the screen moves on to the next activity on the UI thread.
 */
internal class ShowTimerTask(private val activity: AdropSplashAdActivity) : TimerTask() {
    override fun run() {
        AdropInternal.getInstance().executor.execute { activity.finishAndNavigate() }
    }
}
