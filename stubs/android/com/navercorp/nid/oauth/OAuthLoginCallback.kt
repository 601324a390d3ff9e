// Stand-in for the Naver login SDK's OAuthLoginCallback: the outcome of a sign-in.
package com.navercorp.nid.oauth

interface OAuthLoginCallback {
    fun onSuccess()
    fun onFailure(httpStatus: Int, message: String)
    fun onError(errorCode: Int, message: String)
}
