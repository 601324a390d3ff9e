/*
 * Reads the platform claim from a JWT payload without checking its signature, and decides whether
 * a token counts as an Android key.
 */
package io.adrop.ads.helper

import android.util.Base64
import org.json.JSONObject

object JWTHelper {
    /**
     * Extracts the platform from a JWT token's payload
     */
    fun getPlatform(jwt: String): String? {
        return try {
            jwt.split(".").run {
                // Anything that is not exactly three dot-separated parts yields null; decoding or
                // JSON errors are rethrown as IllegalArgumentException.
                if (size != 3) return null

                // Decode the payload (second part of JWT)
                val payload = Base64.decode(this[1], Base64.URL_SAFE)
                val payloadJson = String(payload)
                val jsonObject = JSONObject(payloadJson)

                // Extract platform field
                if (jsonObject.has("platform")) {
                    jsonObject.optString("platform").takeIf { it.isNotEmpty() }
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            throw IllegalArgumentException("Invalid JWT format", e)
        }
    }


    fun isAndroidToken(token: String): Boolean {
        return token.split(".").run {
            if (size != 3) return false

            try {
                // Decode payload
                val platform = getPlatform(token)
                // A payload with no platform or an empty one passes; one naming another platform,
                // or failing to decode, gives false.
                return platform == null || platform == "android"
            } catch (e: Exception) {
                return false
            }
        }
    }
}
