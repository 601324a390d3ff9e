/*
 * When the map has loaded, stores the map and its label manager's layer on MapViewActivity, so
 * activity code can read both from its own fields once this has run.
 */
package kr.belravik.caregiver.ui

import com.kakao.vectormap.KakaoMap
import com.kakao.vectormap.MapReadyCallback

/**
 * Hands the ready map and its label layer to MapViewActivity.
 */
class MapViewReadyCallback(private val activity: MapViewActivity) : MapReadyCallback() {
    override fun onMapReady(kakaoMap: KakaoMap) {
        activity.kakaoMap = kakaoMap
        activity.labelLayer = kakaoMap.labelManager.layer
    }
}
