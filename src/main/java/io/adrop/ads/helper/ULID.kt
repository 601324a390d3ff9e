/*
 * Builds sortable random ids whose first characters encode the creation time.
 */
package io.adrop.ads.helper

import java.security.SecureRandom

/**
 * 26 characters of Crockford base32: 10 for the millisecond time, then 16 random ones (80 bits).
 */
internal object ULID {
    private const val ALPHABET = "0123456789ABCDEFGHJKMNPQRSTVWXYZ"
    private val random = SecureRandom()

    fun random(): String {
        val time = System.currentTimeMillis()
        val id = StringBuilder(26)
        // Takes the low 50 bits of the time, 5 bits per character starting from the most
        // significant; for example, time 33 (1·32+1) gives 0000000011.
        for (i in 9 downTo 0) id.append(ALPHABET[((time shr (i * 5)) and 31).toInt()])
        // nextInt(32) picks each random character uniformly from the alphabet.
        repeat(16) { id.append(ALPHABET[random.nextInt(32)]) }
        return id.toString()
    }
}
