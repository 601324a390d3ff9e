// Stand-in for the Naver login SDK's NaverIdLoginSDK: signs in a stand-in account on this device
// (no Naver service is reached) once initialize has been given a client id.
package com.navercorp.nid

import android.content.Context
import com.navercorp.nid.oauth.NidOAuthErrorCode
import com.navercorp.nid.oauth.OAuthLoginCallback
import java.util.UUID

object NaverIdLoginSDK {
    private var clientId: String? = null
    private var lastErrorCode = NidOAuthErrorCode.NONE
    private var lastErrorDescription: String? = null

    /** The access token of the signed-in account, null when signed out. */
    var accessToken: String? = null
        private set

    fun initialize(context: Context, clientId: String, clientSecret: String, clientName: String) {
        // Keeps only the client id; the real SDK also stores the secret and name for sign-in.
        this.clientId = clientId
    }

    fun authenticate(context: Context, callback: OAuthLoginCallback) {
        if (clientId.isNullOrEmpty()) {
            lastErrorCode = NidOAuthErrorCode.CLIENT_ERROR
            lastErrorDescription = "initialize was not called"
            return callback.onFailure(-1, lastErrorDescription!!)
        }
        lastErrorCode = NidOAuthErrorCode.NONE
        lastErrorDescription = null
        accessToken = UUID.randomUUID().toString()
        callback.onSuccess()
    }

    fun getLastErrorCode(): NidOAuthErrorCode = lastErrorCode

    fun getLastErrorDescription(): String? = lastErrorDescription

    fun logout() {
        accessToken = null
    }
}
