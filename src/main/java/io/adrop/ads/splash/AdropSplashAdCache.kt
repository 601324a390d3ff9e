/*
 * Keeps the splash ads for one unit id in SharedPreferences as a JSON array, with a separate
 * timestamp of the last save under a key that also ends in the unit id. save serializes the list,
 * starts an image load for each creative and writes both keys in one editor on the shared
 * coroutine scope. get parses the list back, and getCachedDate lets callers judge its age against
 * cacheDurationMillis. clear removes both keys and then empties the shared images directory.
 */
package io.adrop.ads.splash

import android.content.Context
import android.os.Environment
import io.adrop.ads.AdropInternal
import io.adrop.ads.helper.ImageLoader
import java.io.File
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

internal class AdropSplashAdCache(private val context: Context, private val unitId: String) {
    /**
     * 1000*60*60*24*7 = 604,800,000 ms is computed as an Int and then widened; it fits well below
     * Int.MAX_VALUE.
     */
    val cacheDurationMillis = (1000 * 60 * 60 * 24 * 7).toLong() // One week

    fun getCachedDate(): Long {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Returns 0 when nothing was ever saved, so an empty cache always looks older than the
        // one-week window.
        return prefs.getLong(KEY_UPDATED_AT + unitId, 0L)
    }

    fun get(): List<SplashAd> {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A missing key gives an empty list; a stored entry lacking a field makes org.json throw
        // JSONException instead.
        val stored = prefs.getString(KEY_ADS + unitId, null) ?: return emptyList()

        val json = JSONArray(stored)
        return (0 until json.length()).map {
            val obj = json.getJSONObject(it)
            SplashAd(
                    obj.getString("txId"),
                    obj.getString("creative"),
                    obj.getLong("startTime"),
                    obj.getLong("endTime"),
                    obj.getInt("closeTime")
            )
        }
    }

    fun save(ads: List<SplashAd>) {
        val json = JSONArray()
        for (ad in ads) {
           // The empty callback means the load is started but not awaited, so save returns before
           // any image is fetched.
           ImageLoader.load(context, ad.creative) { }

            val obj = JSONObject()
            obj.put("txId", ad.txId)
            obj.put("creative", ad.creative)
            obj.put("startTime", ad.startTime)
            obj.put("endTime", ad.endTime)
            obj.put("closeTime", ad.closeTime)
            json.put(obj)
        }

        // The write is asynchronous, so a get() right after save can still return the previous
        // list; both keys change in one apply.
        AdropInternal.getInstance().scope.launch {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString(KEY_ADS + unitId, json.toString())
                    .putLong(KEY_UPDATED_AT + unitId, System.currentTimeMillis())
                    .apply()
        }
    }

    fun clear() {
        AdropInternal.getInstance().scope.launch {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .remove(KEY_ADS + unitId)
                    .remove(KEY_UPDATED_AT + unitId)
                    .apply()
            // Runs after the key removal, inside the same coroutine.
            deleteCachedImages(this@AdropSplashAdCache)
        }
    }

    /**
     * Returns the first match in list order; the end time is exclusive, so with startTime 1000 and
     * endTime 2000 an ad is valid at 1999 but not at 2000.
     */
    fun findValidAd(ads: List<SplashAd>): SplashAd? {
        val now = System.currentTimeMillis()

        for (ad in ads) {
            val isValid = if (unitId.contains("PUBLIC_TEST_UNIT_ID")) {
                ad.creative.isNotEmpty()
            } else {
                ad.startTime <= now && now < ad.endTime && ad.creative.isNotEmpty()
            }

            if (isValid) return ad
        }

        return null
    }

    companion object {
        private const val PREFS_NAME = "io.adrop.ads.splash_ad"
        private const val KEY_ADS = "adrop_splash_ads_"
        private const val KEY_UPDATED_AT = "adrop_splash_ads_updated_at_"

        /**
         * Deletes every file in the directory, whatever unit it came from; any exception is
         * swallowed, and a null listFiles result skips deletion.
         */
        fun deleteCachedImages(cache: AdropSplashAdCache) {
            try {
                val file = File(cache.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "images")
                if (file.isDirectory) {
                    val files = file.listFiles()
                    if (files != null) {
                        for (f in files) {
                            f.delete()
                        }
                    }
                }
            } catch (ignored: Exception) {}
        }
    }
}
