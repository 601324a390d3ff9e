/*
 * Tracks the popup activity registered most recently; each register replaces the previous
 * reference.
 */
package io.adrop.ads.popupAd

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * The popup activity on screen, held weakly, so an ad can close it.
 */
internal object AdropPopupActivityManager {
    var activityRef: WeakReference<Activity>? = null

    fun register(activity: Activity) {
        activityRef = WeakReference(activity)
    }
}
