// Stand-in for the Kakao map SDK's KakaoMap: keeps the camera's centre and the labels.
package com.kakao.vectormap

import com.kakao.vectormap.camera.CameraUpdate
import com.kakao.vectormap.label.LabelManager

class KakaoMap {
    val labelManager = LabelManager()

    /** The camera's centre, null until the camera is first moved. */
    var cameraPosition: LatLng? = null
        private set

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.position
    }
}
