/*
 * Holds the SDK-wide singleton state: the application and the config built from it, a main-thread
 * executor, an IO coroutine scope and a lazily built API client. The application must be set
 * before anything reads application, context or config; the getter throws until then, and config
 * is an unset lateinit. Remote config is fetched through the same API client and handed to a
 * config, which keeps its values when the fetch fails.
 */
package io.adrop.ads

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import io.adrop.ads.core.AdropConfig
import io.adrop.ads.network.AdropApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.util.Locale
import java.util.concurrent.Executor

/**
 * The SDK's shared state. Network work runs in scope; listener callbacks and view work run on
 * executor, which posts to the main thread.
 */
internal class AdropInternal private constructor() {
    /**
     * Read by the format loaders; for example, a rewarded load fails with
     * ERROR_CODE_NOT_TARGET_COUNTRY while this is false.
     */
    var isEnabled: Boolean = false

    private var app: Application? = null

    /**
     * Throws until Adrop.initialize has set it. The config belongs to the application it was
     * built from.
     */
    var application: Application
        get() = app ?: throw UninitializedPropertyAccessException("Adrop SDK is not initialized.")
        set(value) {
            // Setting the same application again keeps the existing config and everything it
            // holds.
            if (value === app) return
            app = value
            // A different application gets a fresh config built from it, replacing the old one.
            config = AdropConfig(value)
        }

    /**
     * The application itself serves as the context, so it outlives any activity that uses the SDK.
     */
    val context: Context
        get() = application

    lateinit var config: AdropConfig
        private set

    /**
     * Each task gets its own Handler on the main looper, so tasks run on the main thread in the
     * order they were posted, and never inline, even when execute is called from the main thread.
     */
    val executor: Executor = Executor { Handler(Looper.getMainLooper()).post(it) }

    /**
     * SupervisorJob keeps one failed launch from cancelling the other coroutines that share the
     * scope.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Built on the first call to api(), not when the singleton is created.
     */
    private val api by lazy { AdropApi() }

    fun api(): AdropApi = api

    /**
     * Throws when the SDK has not been initialized.
     */
    fun initialize() {
        application
    }

    /**
     * Fetches the remote config and hands its values to the config; a failed fetch keeps them.
     */
    suspend fun syncRemoteConfigImpl(config: AdropConfig) {
        // A missing response, missing data or missing getRemoteConfig field returns here without
        // touching the config.
        val remote = api.fetchRemoteConfig().apolloResponse?.data?.getRemoteConfig ?: return
        config.applyRemoteConfig(remote.displayTag, remote.displayTagMacro, remote.active)
    }

    companion object {
        private val instance = AdropInternal()

        fun getInstance(): AdropInternal = instance

        /**
         * An empty list means every country; otherwise the default locale's country must be listed.
         */
        fun isTargetCountry(targetCountries: Array<String>): Boolean =
            targetCountries.isEmpty() ||
                targetCountries.any { it.equals(Locale.getDefault().country, ignoreCase = true) }
    }
}
