// Stand-in for the Kakao SDK's AuthError: a sign-in failure with its HTTP status.
package com.kakao.sdk.common.model

class AuthError(val statusCode: Int, message: String) : Throwable(message)
