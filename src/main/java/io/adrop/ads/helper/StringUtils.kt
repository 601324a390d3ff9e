/*
 * String helpers for SHA-256 hex digests, byte-to-hex conversion and extracting the suffix of a
 * unit id.
 */
package io.adrop.ads.helper

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object StringUtils {

    fun sha256Hex(input: String): String {
        return try {
            val digest = MessageDigest.getInstance("SHA-256")
            val hashBytes = digest.digest(input.toByteArray(Charsets.UTF_8))
            // hashBytes를 16진수 문자열로 변환
            val sb = StringBuilder()
            for (b in hashBytes) {
                // %02x prints each byte, negative ones as their unsigned value, in two lowercase
                // digits, giving 64 characters for the 32-byte digest.
                sb.append(String.format("%02x", b))
            }
            sb.toString()
        } catch (e: NoSuchAlgorithmException) {
            ""
        }
    }

    fun toHex(array: ByteArray): String {
        var hex = ""
        for (b in array) {
            val byte = b.toInt() and 0xFF
            // Pads single-digit values: 10 becomes "0a", while -1 masks to 255 and becomes "ff".
            if (byte <= 0x0F) hex += "0"
            hex += byte.toString(16)
        }
        return hex
    }

    fun extractSuffix(unitId: String?): String {
        if (unitId == null) return ""
        // Example: "pub:unit_abc_def" gives "abc_def"; with no underscore after the last colon the
        // result is empty.
        return unitId.substringAfterLast(":").substringAfter("_", "")
    }
}
