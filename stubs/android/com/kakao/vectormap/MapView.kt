// Stand-in for the Kakao map SDK's MapView: a plain view (no map is drawn) whose start() hands a
// KakaoMap to the ready callbacks; the life-cycle callback hears when the view is detached.
package com.kakao.vectormap

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class MapView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var lifeCycleCallback: MapLifeCycleCallback? = null

    fun start(lifeCycleCallback: MapLifeCycleCallback, vararg readyCallbacks: MapReadyCallback) {
        this.lifeCycleCallback = lifeCycleCallback
        val map = KakaoMap()
        // Runs inside start; the real SDK calls onMapReady later, once loaded.
        readyCallbacks.forEach { it.onMapReady(map) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lifeCycleCallback?.onMapDestroy()
    }
}
