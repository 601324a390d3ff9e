// Stand-in for the Kakao map SDK's MapReadyCallback: told when the map can be used.
package com.kakao.vectormap

abstract class MapReadyCallback {
    abstract fun onMapReady(kakaoMap: KakaoMap)
}
