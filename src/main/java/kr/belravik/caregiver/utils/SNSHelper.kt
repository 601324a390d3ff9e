/*
 * Runs a social login through the Naver, Kakao or Facebook SDK, chosen by a type string, then
 * fetches the signed-in user's profile and hands the caller a pair of an id string and a JSON
 * string. Every provider path ends in one of the two makeDTOFormat overloads, which both produce
 * the same four keys: social_type, social_id, name and email. Results arrive only through the
 * success and failure callbacks, never as return values. The Naver and Facebook paths log out of
 * the provider session once the profile has been read.
 */
package kr.belravik.caregiver.utils

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.gson.Gson
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.common.model.AuthError
import com.kakao.sdk.user.UserApiClient
import com.kakao.sdk.user.model.User
import com.navercorp.nid.NaverIdLoginSDK
import com.navercorp.nid.oauth.NidOAuthLogin
import com.navercorp.nid.oauth.OAuthLoginCallback
import com.navercorp.nid.profile.NidProfileCallback
import com.navercorp.nid.profile.data.NidProfileResponse
import kotlin.concurrent.thread
import org.json.JSONException
import org.json.JSONObject

object SNSHelper {

    @Throws(PackageManager.NameNotFoundException::class)
    fun login(
        type: String,
        activity: Activity,
        callbackManager: CallbackManager,
        successCallback: ((socialId: String, response: String) -> Unit),
        loginFailCallback: ((Throwable) -> Unit)
    ) {
        // An empty or unrecognised type does nothing, and neither callback is invoked.
        if (!TextUtils.isEmpty(type)) {
            when (type) {
                "naver" -> loginNaver(activity, successCallback, loginFailCallback)
                "kakaotalk" -> loginKakao(activity, successCallback, loginFailCallback)
                "facebook" -> loginFacebook(activity, callbackManager, successCallback, loginFailCallback)
                else -> { }
            }
        }
    }

    private fun loginFacebook(
        activity: Activity,
        callbackManager: CallbackManager,
        loginSuccessCallback: ((socialId: String, response: String) -> Unit),
        loginFailCallback: ((Exception) -> Unit)
    ) {
        LoginManager.getInstance().apply {
            // Requesting public_profile and email lets the Graph request below read the email
            // field. The login result reaches the FacebookCallback registered next through the
            // caller's callbackManager, so it must be the manager that receives the activity's
            // results.
            logInWithReadPermissions(activity, listOf("public_profile", "email"))
            registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult?) {
                    // A null result is reported as a failure, so the caller is not left waiting.
                    if(loginResult == null) loginFailCallback(FacebookException("login result is null"))
                    else {
                        getUserInfoFromGraph(accessToken = loginResult.accessToken) {
                            val socialDTO = makeDTOFormat("facebook", it)
                            loginSuccessCallback(socialDTO.first, socialDTO.second)
                        }
                    }
                }

                // A cancelled login calls neither callback, so the caller gets no notice of it.
                override fun onCancel() { }

                override fun onError(error: FacebookException) {
                    loginFailCallback(error)
                }
            })
        }
    }

    private fun loginNaver(
        activity: Activity,
        loginSuccessCallback: ((socialId: String, response: String) -> Unit),
        loginFailCallback: ((Throwable) -> Unit)
    ) {
        NaverIdLoginSDK.authenticate(activity, object : OAuthLoginCallback {
            override fun onSuccess() {
                // The profile call is started on a new thread, so the profile callbacks, and
                // therefore the caller's callbacks, may run off the main thread.
                thread {
                    NidOAuthLogin().callProfileApi(getNaverProfile(loginSuccessCallback, loginFailCallback))
                }
            }
            override fun onFailure(httpStatus: Int, message: String) {
                // The code and description come from the SDK's last recorded error, not from the
                // httpStatus and message parameters.
                val errorCode = NaverIdLoginSDK.getLastErrorCode().code
                val errorDescription = NaverIdLoginSDK.getLastErrorDescription()
                loginFailCallback(Exception("naver login error, code: $errorCode, description: $errorDescription"))
            }

            override fun onError(errorCode: Int, message: String) {
                // Errors are routed through onFailure, so both cases report the same message to
                // the caller.
                onFailure(errorCode, message)
            }
        })
    }

    private fun getNaverProfile(
        successCallback: ((socialId: String, response: String) -> Unit),
        failCallback: ((Throwable) -> Unit)
    ): NidProfileCallback<NidProfileResponse> {
        return object : NidProfileCallback<NidProfileResponse> {
            override fun onSuccess(response: NidProfileResponse) {
                val profile = response.profile
                try {
                    // Gson turns the profile object into JSON so the shared makeDTOFormat can read
                    // id, name and email from it. If no id is present, getString throws
                    // JSONException, which is caught below and passed to failCallback.
                    SNSHelper.makeDTOFormat("naver", JSONObject(Gson().toJson(profile))).let {
                        successCallback(it.first, it.second)
                    }
                }
                catch (e: JSONException) {
                    failCallback(e)
                }

                // Logout runs after both the success and the JSONException branch, so the Naver
                // session is not kept.
                NaverIdLoginSDK.logout()
            }
            override fun onFailure(httpStatus: Int, message: String) {
                val errorCode = NaverIdLoginSDK.getLastErrorCode().code
                val errorDescription = NaverIdLoginSDK.getLastErrorDescription()
                failCallback(Exception("naver login error, code: $errorCode, description: $errorDescription"))
            }
            override fun onError(errorCode: Int, message: String) {
                onFailure(errorCode, message)
            }
        }
    }

    /**
     * Prefers the KakaoTalk app and falls back to account login only when the app answers with an
     * AuthError whose status is 302. If no token comes back in any other way, or the fallback
     * fails, neither callback is invoked.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    private fun loginKakao(
        activity: Activity,
        loginSuccessCallback: ((socialId: String, response: String) -> Unit),
        loginFailCallback: ((Throwable) -> Unit)
    ) {
        // check whether KakaoTalk app is available
        if (UserApiClient.instance.isKakaoTalkLoginAvailable(activity)) {
            // try to login with kakao talk
            UserApiClient.instance.loginWithKakaoTalk(activity) { oAuthToken: OAuthToken?, error: Throwable? ->
                if (oAuthToken != null) {
                    // succeed
                    SNSHelper.getTokenSucceed(loginSuccessCallback, loginFailCallback)
                } else if (error is AuthError && error.statusCode == 302) {
                    // fall back to login with kakao account
                    UserApiClient.instance.loginWithKakaoAccount(activity) { oAuthToken2: OAuthToken?, error2: Throwable? ->
                        if (oAuthToken2 != null) {
                            SNSHelper.getTokenSucceed(loginSuccessCallback, loginFailCallback)
                        }
                    }
                }
            }
        } else {
            // try to login with kakao account
            UserApiClient.instance.loginWithKakaoAccount(activity) { oAuthToken: OAuthToken?, error: Throwable? ->
                if (oAuthToken != null) {
                    // succeed
                    SNSHelper.getTokenSucceed(loginSuccessCallback, loginFailCallback)
                }
            }
        }
    }

    private fun getTokenSucceed(
        loginSuccessCallback: ((socialId: String, response: String) -> Unit),
        loginFailCallback: ((Throwable) -> Unit)
    ) {
        // Loads the Kakao user only after a token was obtained. If both user and error are null,
        // neither callback runs.
        UserApiClient.instance.me { user, error ->
            if (error != null) {
                loginFailCallback(error)
            } else if (user != null) {
                SNSHelper.makeDTOFormat(user).let {
                    loginSuccessCallback(it.first, it.second)
                }
            }
        }
    }


    private fun getUserInfoFromGraph(accessToken: AccessToken, callback: (JSONObject) -> Unit) {
        // Once the request returns, the Facebook session is logged out before the data is passed
        // on, so the next login starts fresh.
        GraphRequest.newMeRequest(accessToken) { jsonObj, response ->
            if(AccessToken.getCurrentAccessToken() != null) {
                LoginManager.getInstance().logOut()
            }
            callback.invoke(jsonObj!!)
        }.apply {
            this.parameters = Bundle().apply {
                // These fields match the keys that makeDTOFormat(provider, obj) reads.
                putString("fields", "id, name, email")
            }
            executeAsync()
        }
    }

    private fun makeDTOFormat(user: User?): Pair<String, String> {
        // The id is combined with the provider to form the first element. For example, id 12345
        // gives "12345kakao", while social_id is stored as "12345".
        val socialId = "${user?.id}kakao"
        val data = JSONObject().apply {
            put("social_type", "kakao")
            put("social_id", user?.id.toString())
            // A missing profile, nickname or email becomes an empty string rather than being left
            // out.
            put("name", user?.kakaoAccount?.profile?.nickname ?: "")
            put("email", user?.kakaoAccount?.email ?: "")
        }
        return socialId to data.toString()
    }

    /**
     * The id is required, and getString throws JSONException if it is missing, while name and
     * email use optString and become empty strings when absent. For example, id "987" with
     * provider "facebook" gives the first element "987facebook".
     */
    private fun makeDTOFormat(provider: String, obj: JSONObject) =
        (obj.getString("id") + provider) to JSONObject().apply {
            put("social_type", provider)
            put("social_id", obj.optString("id"))
            put("name", obj.optString("name"))
            put("email", obj.optString("email"))
        }.toString()
}
