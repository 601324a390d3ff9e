// Stand-in for the Kakao SDK's UserApiClient: signs in a stand-in account on this device (no
// Kakao service is reached) and answers that account's user info once signed in.
package com.kakao.sdk.user

import android.content.Context
import android.content.pm.PackageManager
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.common.KakaoSdk
import com.kakao.sdk.common.model.AuthError
import com.kakao.sdk.user.model.Account
import com.kakao.sdk.user.model.Profile
import com.kakao.sdk.user.model.User
import java.util.UUID

class UserApiClient {
    private var token: OAuthToken? = null

    /** True when the KakaoTalk app is installed. */
    fun isKakaoTalkLoginAvailable(context: Context): Boolean = try {
        context.packageManager.getPackageInfo("com.kakao.talk", 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /**
     * Both sign-ins answer at once with a random token; the real ones answer later, after the app
     * or a web page returns.
     */
    fun loginWithKakaoTalk(context: Context, callback: (token: OAuthToken?, error: Throwable?) -> Unit) = login(callback)

    fun loginWithKakaoAccount(context: Context, callback: (token: OAuthToken?, error: Throwable?) -> Unit) = login(callback)

    fun me(callback: (user: User?, error: Throwable?) -> Unit) {
        if (token == null) callback(null, AuthError(401, "not signed in"))
        else callback(User(ACCOUNT_ID, Account(Profile(ACCOUNT_NAME), ACCOUNT_EMAIL)), null)
    }

    private fun login(callback: (token: OAuthToken?, error: Throwable?) -> Unit) {
        if (KakaoSdk.appKey.isNullOrEmpty()) return callback(null, AuthError(400, "KakaoSdk.init was not called"))
        token = OAuthToken(UUID.randomUUID().toString())
        callback(token, null)
    }

    companion object {
        const val ACCOUNT_ID = 1001L
        const val ACCOUNT_NAME = "카카오 사용자"
        const val ACCOUNT_EMAIL = "kakao-user@example.com"

        val instance = UserApiClient()
    }
}
