/*
 * A thin wrapper over one private SharedPreferences file that holds the stored identifiers,
 * display tags, config timestamp and active flag. Reads fall back to defaults when a key is
 * absent, and all writes go through the two generic putters.
 */
package io.adrop.ads.storage

import android.content.Context
import android.content.SharedPreferences

/**
 * One preferences file for the whole SDK, whichever context opens it.
 */
internal class AdropPreferences(context: Context) {
    val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("adrop_preferences", Context.MODE_PRIVATE)

    /**
     * An absent uid reads as an empty string, so callers always get a non-null value.
     */
    fun getUid(): String = sharedPreferences.getString("adrop_uid", null) ?: ""

    fun getAppKey(): String? = sharedPreferences.getString("adrop_appKey", null)

    fun getDisplayTag(): String? = sharedPreferences.getString("adrop_displayTag", null)

    fun getDisplayTagMacro(): String? = sharedPreferences.getString("adrop_displayTagMacro", null)

    /**
     * Reads 0 until a config time has been stored.
     */
    fun getLastConfigAt(): Long = sharedPreferences.getLong("adrop_lastConfigAt", 0L)

    // Active until a remote config says otherwise.
    fun isActive(): Boolean = sharedPreferences.getBoolean("adrop_active", true)

    fun putString(key: String, value: String) {
        // apply() updates the in-memory values at once and writes to disk asynchronously, so it
        // reports no success or failure.
        sharedPreferences.edit().putString(key, value).apply()
    }

    fun putLong(key: String, value: Long) {
        sharedPreferences.edit().putLong(key, value).apply()
    }
}
