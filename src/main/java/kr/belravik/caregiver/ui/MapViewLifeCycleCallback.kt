/*
 * Only logs the map view's destroy and error events, tagged with MapViewActivity's class name:
 * destroy at info level, errors at error level with the exception's text.
 */
package kr.belravik.caregiver.ui

import com.kakao.vectormap.MapLifeCycleCallback
import kr.belravik.caregiver.utils.LogUtil

/**
 * Logs the map's end and errors for MapViewActivity.
 */
class MapViewLifeCycleCallback(private val activity: MapViewActivity) : MapLifeCycleCallback() {
    override fun onMapDestroy() {
        LogUtil.i(activity.javaClass.simpleName, "onMapDestroy()")
    }

    override fun onMapError(error: Exception) {
        LogUtil.e(activity.javaClass.simpleName, "onMapError(): $error")
    }
}
