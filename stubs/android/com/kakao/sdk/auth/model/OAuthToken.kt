// Stand-in for the Kakao SDK's OAuthToken: the token a sign-in hands back.
package com.kakao.sdk.auth.model

/**
 * Holds only accessToken, unlike the SDK's token.
 */
class OAuthToken(val accessToken: String)
