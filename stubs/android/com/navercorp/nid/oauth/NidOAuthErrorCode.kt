// Stand-in for the Naver login SDK's NidOAuthErrorCode: the last sign-in error.
package com.navercorp.nid.oauth

enum class NidOAuthErrorCode(val code: String) {
    NONE(""),
    CLIENT_ERROR("client_error"),
    NO_TOKEN("no_token")
}
