// Stand-in for the Kakao map SDK's MapLifeCycleCallback.
package com.kakao.vectormap

abstract class MapLifeCycleCallback {
    abstract fun onMapDestroy()
    abstract fun onMapError(error: Exception)
}
