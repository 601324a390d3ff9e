/*
 * An immutable record of one splash ad: transaction id, creative, start and end times, and close
 * time. Equality and hashing cover all five fields, and toString serialises them as a JSON object.
 */
package io.adrop.ads.splash

import org.json.JSONObject

class SplashAd(
    val txId: String,
    val creative: String,
    val startTime: Long,
    val endTime: Long,
    val closeTime: Int
) {
    /**
     * An empty instance with blank strings and zero times.
     */
    constructor() : this("", "", 0L, 0L, 0)

    override fun toString(): String {
        return JSONObject().apply {
            put("txId", txId)
            put("creative", creative)
            put("startTime", startTime)
            put("endTime", endTime)
            put("closeTime", closeTime)
        }.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SplashAd) return false
        if (txId != other.txId) return false
        if (creative != other.creative) return false
        if (startTime != other.startTime) return false
        if (endTime != other.endTime) return false
        return closeTime == other.closeTime
    }

    override fun hashCode(): Int {
        // Folds the fields in declaration order with the usual multiplier 31, so objects that are
        // equal under equals() hash alike.
        return ((((txId.hashCode() * 31 + creative.hashCode()) * 31 +
                startTime.hashCode()) * 31 +
                endTime.hashCode()) * 31 +
                closeTime)
    }

    companion object
}
