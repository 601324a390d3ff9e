// Stand-in for the Naver login SDK's NidOAuthLogin: answers the signed-in stand-in account's
// profile, or a 401 when no one is signed in.
package com.navercorp.nid.oauth

import com.navercorp.nid.NaverIdLoginSDK
import com.navercorp.nid.profile.NidProfileCallback
import com.navercorp.nid.profile.data.NidProfile
import com.navercorp.nid.profile.data.NidProfileResponse

class NidOAuthLogin {
    fun callProfileApi(callback: NidProfileCallback<NidProfileResponse>) {
        // Answers at once; the real call fetches the profile over the network.
        if (NaverIdLoginSDK.accessToken == null) callback.onFailure(401, NidOAuthErrorCode.NO_TOKEN.code)
        else callback.onSuccess(NidProfileResponse(NidProfile(ACCOUNT_ID, ACCOUNT_NAME, ACCOUNT_EMAIL)))
    }

    companion object {
        const val ACCOUNT_ID = "naver-user-1"
        const val ACCOUNT_NAME = "네이버 사용자"
        const val ACCOUNT_EMAIL = "naver-user@example.com"
    }
}
