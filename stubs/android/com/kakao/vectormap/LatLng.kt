// Stand-in for the Kakao map SDK's LatLng: a latitude/longitude pair.
package com.kakao.vectormap

data class LatLng(val latitude: Double, val longitude: Double) {
    companion object {
        @JvmStatic
        fun from(latitude: Double, longitude: Double) = LatLng(latitude, longitude)
    }
}
