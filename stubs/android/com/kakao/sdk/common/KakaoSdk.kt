// Stand-in for the Kakao SDK's common module (KakaoSdk): keeps the app key given at start-up.
package com.kakao.sdk.common

import android.content.Context

object KakaoSdk {
    var appKey: String? = null
        private set

    /**
     * Context is ignored here; the real SDK reads app details from it.
     */
    fun init(context: Context, appKey: String) {
        this.appKey = appKey
    }
}
