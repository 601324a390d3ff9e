// Stand-in for the Kakao map SDK's camera updates (CameraUpdate, CameraUpdateFactory).
package com.kakao.vectormap.camera

import com.kakao.vectormap.LatLng

class CameraUpdate(val position: LatLng)

object CameraUpdateFactory {
    @JvmStatic
    fun newCenterPosition(position: LatLng) = CameraUpdate(position)
}
