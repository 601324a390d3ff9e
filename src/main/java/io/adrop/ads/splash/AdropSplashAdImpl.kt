/*
 * Produces one splash ad for a unit, answering from the local cache while it is fresh and
 * otherwise from a network request raced against a timeout. loadAd first checks initialization and
 * the unit id. Serving from the cache re-saves the remaining ads. On the first stale load it
 * requests ads, and whichever of the timer and the loader wins isCancelled gives the single
 * answer. Separately, the first call on each instance starts a background request whose result
 * replaces the cache for later calls. imageFileFor names creative files in the shared pictures
 * images directory.
 */
package io.adrop.ads.splash

import android.content.Context
import android.os.Environment
import io.adrop.ads.Adrop
import io.adrop.ads.AdropInternal
import io.adrop.ads.helper.ImageLoader
import io.adrop.ads.model.AdropMetricCode
import java.io.File
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.CRC32
import kotlinx.coroutines.launch

/**
 * A requestTimeoutMillis of zero or less sends every load down the cache path, whatever the
 * cache's age.
 */
internal class AdropSplashAdImpl(private val context: Context, internal val unitId: String, private val requestTimeoutMillis: Long) {
    private val cache: AdropSplashAdCache = AdropSplashAdCache(context, unitId)

    private var requestTimeoutTimer: Timer? = null
    private var isRequesting = false
    /**
     * Never reset, since only the first call can start the timed network race.
     */
    private val isCancelled = AtomicBoolean(false)
    private var isFirstLoad = true
    private var hasNotifiedCachedAd = false

    /**
     * The file name is the CRC32 of the URL bytes, a decimal value from 0 to 4294967295; the
     * directory is created on first use, and any exception yields null.
     */
    fun imageFileFor(url: String): File? {
        try {
            val dir = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "images")
            if (!dir.exists()) {
                dir.mkdirs()
            }

            val crc32 = CRC32()
            crc32.update(url.toByteArray())
            return File(dir, "adrop_ad_${crc32.value}.png")
        } catch (ignored: Exception) {
            return null
        }
    }

    fun loadAd(callback: (SplashAd?) -> Unit) {
        // Initialization failure or an empty unit id answers null at once and skips both the
        // metric and the requests.
        if (runCatching { AdropInternal.getInstance().initialize() }.isFailure || clearIfUnitIdEmpty()) {
            callback(null)
            return
        }

        // The cache is fresh when saved within the last week: saved at T, it still counts as fresh
        // at exactly T + 604,800,000 because the test uses >=.
        if (cache.getCachedDate() + cache.cacheDurationMillis >= System.currentTimeMillis() || requestTimeoutMillis <= 0) {
            val cachedAds = cache.get()
            val validAd = cache.findValidAd(cachedAds)

            hasNotifiedCachedAd = true
            // The callback runs synchronously on the caller's thread, and then the served ad is
            // dropped from the stored list so the next load picks another. Because save stamps the
            // current time, every cache hit extends freshness by a week. When no ad is valid, txId
            // compares against null and the whole list is kept.
            callback(validAd)

            // Runs task in background to save next campaign in cache
            cache.save(cachedAds.filter { it.txId != validAd?.txId })
        } else {
            // After the first call, a stale cache never triggers a network request from this
            // branch.
            if (isFirstLoad) {
                AdropInternal.getInstance().scope.launch { AdropInternal.getInstance().api().reportMetric(AdropMetricCode.TRY_AD, unitId, null) }
                // With caching disabled, the cache is cleared and null is returned without sending
                // a request.
                if (clearCacheIfDisabled()) {
                    callback(null);
                } else {
                    // Used only by the timer task; the loader cancels the timer inline under its
                    // own compareAndSet.
                    val finish: (SplashAd?) -> Unit = { ad ->
                        requestTimeoutTimer?.cancel()
                        requestTimeoutTimer = null
                        callback(ad)
                    }

                    // Cancels any timer left from an earlier schedule before a new one is created.
                    requestTimeoutTimer?.cancel()
                    requestTimeoutTimer = null

                    // Gives up on the request once the timeout has passed
                    requestTimeoutTimer = Timer()
                    requestTimeoutTimer?.schedule(object : TimerTask() {
                        override fun run() {
                            // Set before finish so that a response arriving later is dropped at
                            // the isCancelled checks. This runs on the Timer's own thread; only
                            // the first of timer and loader to set it answers.
                            if (isCancelled.compareAndSet(false, true)) finish(null)
                        }
                    }, requestTimeoutMillis);

                    val adrop = AdropInternal.getInstance()
                    adrop.scope.launch {
                        val response = adrop.api().requestAds(unitId)
                        // If the timeout already fired, the response is dropped and the image load
                        // is not started.
                        if (isCancelled.get()) return@launch

                        val data = response.apolloResponse?.data
                        // Null entries become a default SplashAd, and missing creatives become "",
                        // which findValidAd rejects outside test units.
                        val ads = data?.requestAds?.map {
                            if (it != null) {
                                SplashAd(
                                        it.id,
                                        it.creative ?: "",
                                        (it.campaignStartTime as Long?) ?: 0L,
                                        (it.campaignEndTime as Long?) ?: 0L,
                                        it.splashCloseTime ?: 0
                                )
                            } else {
                                SplashAd()
                            }
                        }?.toList() ?: emptyList()
                        val validAd = cache.findValidAd(ads)

                        // The answer waits until the creative's image load completes; with no
                        // valid ad the load runs on "" and the callback then answers null.
                        ImageLoader.load(adrop.application, validAd?.creative ?: "") {
                            if (isCancelled.compareAndSet(false, true)) {
                                requestTimeoutTimer?.cancel()
                                requestTimeoutTimer = null
                                callback(validAd)
                            }
                        }
                    }
                    // Called right after launching the request, so it runs concurrently with it.
                    adrop.config.refreshConfig()
                }
            } else {
                // Later loads of a stale cache request nothing and answer with no ad.
                callback(null)
            }
        }

        // Everything below runs only on the first call, whether it was answered from the cache or
        // the network.
        if (!isFirstLoad) {
            return
        } else {
            isFirstLoad = false
        }

        AdropInternal.getInstance().scope.launch { AdropInternal.getInstance().api().reportMetric(AdropMetricCode.TRY_AD, unitId, null) }
        // With caching disabled, no background refresh is made.
        if (clearCacheIfDisabled()) {
            return
        }

        val adrop = AdropInternal.getInstance()
        adrop.scope.launch {
            val response = adrop.api().requestAds(unitId)
            // Any error code leaves the existing cache untouched.
            if (response.errorCode != null) return@launch

            val data = response.apolloResponse?.data
            val ads = data?.requestAds?.map {
                if (it != null) {
                    SplashAd(
                            it.id,
                            it.creative ?: "",
                            (it.campaignStartTime as Long?) ?: 0L,
                            (it.campaignEndTime as Long?) ?: 0L,
                            it.splashCloseTime ?: 0
                    )
                } else {
                    SplashAd()
                }
            }?.toList() ?: emptyList()

            // Stores the full list, expired ads included, and the new timestamp makes the cache
            // fresh for the next week.
            cache.save(ads)
        }
        adrop.config.refreshConfig()
    }

    /**
     * The clear is asynchronous, so true is returned before the keys and images are removed.
     */
    fun clearIfUnitIdEmpty(): Boolean {
        val unitIdEmpty = unitId.isEmpty()
        if (unitIdEmpty) {
            cache.clear()
        }

        return unitIdEmpty
    }

    fun clearCacheIfDisabled(): Boolean {
        // Only a production build with caching turned off in config and a non-test unit id leads
        // to clearing.
        val cacheEnabled = !Adrop.isProduction || AdropInternal.getInstance().config.isCachingEnabled || unitId.contains("PUBLIC_TEST_UNIT_ID")
        val shouldClear = !cacheEnabled

        if (shouldClear) {
            cache.clear()
        }

        return shouldClear
    }
}
