/*
 * Holds the SDK's persisted identity and display settings: a user id, an app key read from a
 * bundled JSON asset, an HTML display template with its markup placeholder, an active flag and the
 * time of the last remote config. The init block loads these from AdropPreferences through private
 * setters that persist only real changes. loadAppKey picks and checks the key, then issues a fresh
 * ULID when the key changed. updateUid and refreshConfig launch a sync on AdropInternal's scope on
 * first use and later only when stale, and that sync reports back through applyRemoteConfig.
 */
package io.adrop.ads.core

import android.app.Application
import android.text.TextUtils
import io.adrop.ads.AdropInternal
import io.adrop.ads.helper.JWTHelper
import io.adrop.ads.helper.ULID
import io.adrop.ads.logger.SimpleLogger
import io.adrop.ads.storage.AdropPreferences
import kotlinx.coroutines.launch
import org.json.JSONObject

class AdropConfig(context: Application) {
    private val logger = SimpleLogger(AdropConfig::class.java)
    internal val preferences: AdropPreferences = AdropPreferences(context)

    var uid: String = ""
        private set
    private var appKey: String? = null

    /**
     * Epoch milliseconds of the last applied remote config; zero means none, which makes
     * refreshIfStale treat the config as stale.
     */
    private var lastConfigAt: Long = 0L
    /**
     * Set by the first updateUid or refreshConfig call so that only that call launches the initial
     * sync; later calls go through refreshIfStale.
     */
    private var syncStarted: Boolean = false

    var displayTag = ""
        private set
    var displayTagMacro = ""
        private set
    var active: Boolean = true
        private set
    val libraryVersion = "v0.0.13"
    val sdkVersion by lazy { "1.4.5" }

    init {
        setUid(preferences.getUid())
        // Fields start empty, so a stored tag always differs and is re-saved; without one, a
        // full-height HTML page whose body is the markup placeholder is used.
        preferences.getDisplayTag()?.let { setDisplayTag(it) } ?: run {
            val defaultTag = "<!DOCTYPE html><html style='height:100%'><head><meta charset='utf-8'><meta name='robots' content='noindex'><meta name='robots' content='nofollow'><meta name='robots' content='noarchive'><meta name='robots' content='nosnippet'><meta name='viewport' content='width=device-width,height=device-height,initial-scale=1'><base target='_top'><title>Adrop Ads Banner</title><style>button, html, p {margin: 0;padding: 0}</style></head><body style='margin:0;padding:0;height:100%'><%= data.markup %></body></html>"
            setDisplayTag(defaultTag)
        }
        // The default macro is the same placeholder string that the default tag above contains.
        setDisplayTagMacro(preferences.getDisplayTagMacro() ?: "<%= data.markup %>")

        setLastConfigAt(preferences.getLastConfigAt())
        setActive(preferences.isActive())
    }

    fun loadAppKey(configuredKey: String?) {
        val ctx = AdropInternal.getInstance().context

        // Read and parse adrop_service.json
        var loadError: Exception? = null
        try {
            // A failure to open or parse the asset, or an exception from getPlatform below, lands
            // in the catch and is logged as a missing asset.
            val json = ctx.assets.open("adrop_service.json").bufferedReader().use { it.readText() }
            val obj = JSONObject(json)

            // Example: with configuredKey "staging_key" present in the JSON, that entry is used;
            // if it is blank or absent, "app_key" is used; if neither exists the key is null and
            // appKey stays as it was.
            val loadedKey: String? = when {
                // Prefer explicit override if provided and present
                configuredKey != null && configuredKey.isNotBlank() && obj.has(configuredKey) -> obj.optString(configuredKey)
                // Fallback to default project key
                obj.has("app_key") -> obj.optString("app_key")
                else -> {
                    logger.warn("APP_KEY not found in adrop_service.json. Tried '$configuredKey' and fallback 'app_key'.")
                    null
                }
            }

            // Validate that the service key has a JWT with platform="android"
            if (loadedKey != null && JWTHelper.isAndroidToken(loadedKey)) {
                appKey = loadedKey
            } else if (loadedKey != null) {
                // A key whose platform cannot be read leaves the current key untouched
                val platform = JWTHelper.getPlatform(loadedKey)
                if (platform != null) {
                    if (platform != "android") {
                        logger.warn("Invalid app_key: platform is not 'android' but '$platform'")
                        appKey = null
                    } else {
                        logger.warn("Invalid app_key: validation failed")
                        appKey = null
                    }
                }
            }
        } catch (e: Exception) {
            loadError = e
        }
        if (loadError != null) {
            logger.warn("NOT_FOUND /project path/assets/adrop_service.json. $loadError")
        }

        // Regenerate UID if needed; a missing key and an empty stored key count as equal
        if (uid.isEmpty() || !TextUtils.equals(preferences.getAppKey(), appKey.orEmpty())) {
            setUid(ULID.random())
            preferences.putString("adrop_appKey", appKey.orEmpty())
            preferences.putString("CUSTOM_PROPERTY", "{}")
        }
    }

    fun updateUid(uid: String) {
        // An unchanged id keeps custom properties and starts no sync.
        if (uid == this.uid) return
        setUid(uid)
        preferences.putString("CUSTOM_PROPERTY", "{}")
        // Start the remote config sync on the first call; later calls only sync when stale
        if (!syncStarted) {
            syncStarted = true
            val internal = AdropInternal.getInstance()
            internal.scope.launch { internal.syncRemoteConfigImpl(this@AdropConfig) }
        } else {
            refreshIfStale()
        }
    }

    /**
     * Only moves forward: a smaller value is ignored and not persisted.
     */
    private fun setLastConfigAt(value: Long) {
        if(value > lastConfigAt) {
            lastConfigAt = value
            preferences.putLong("adrop_lastConfigAt", value)
        }
    }

    /**
     * Like setDisplayTagMacro and setUid, ignores empty strings and unchanged values, so
     * preferences are written only on a real change.
     */
    private fun setDisplayTag(value: String) {
        if(value.length > 0 && displayTag != value) {
            displayTag = value
            preferences.putString("adrop_displayTag", value)
        }
    }

    private fun setDisplayTagMacro(value: String) {
        if(value.length > 0 && displayTagMacro != value) {
            displayTagMacro = value
            preferences.putString("adrop_displayTagMacro", value)
        }
    }

    private fun setUid(value: String) {
        if(value.length > 0 && uid != value) {
            uid = value
            preferences.putString("adrop_uid", value)
        }
    }

    /**
     * Unlike the string setters, writes through the SharedPreferences editor with commit, which
     * saves synchronously.
     */
    private fun setActive(value: Boolean) {
        if(value != active) {
            active = value
            val editor = preferences.sharedPreferences.edit()
            editor.putBoolean("adrop_active", value)
            editor.commit()
        }
    }

    /**
     * Takes the values of a remote config sync; an absent value keeps the current one.
     */
    internal fun applyRemoteConfig(displayTag: String?, displayTagMacro: String?, active: Boolean?) {
        displayTag?.let { setDisplayTag(it) }
        displayTagMacro?.let { setDisplayTagMacro(it) }
        active?.let { setActive(it) }
        // Stamped even when every argument is null, so a sync that changed nothing still postpones
        // the next stale refresh by 30 minutes.
        setLastConfigAt(System.currentTimeMillis())
    }

    fun refreshConfig() {
        // Start the remote config sync on the first call
        if (!syncStarted) {
            syncStarted = true
            val internal = AdropInternal.getInstance()
            internal.scope.launch { internal.syncRemoteConfigImpl(this@AdropConfig) }
        } else {
            // If already started, trigger a one-off sync only if stale
            refreshIfStale()
        }
    }

    private fun refreshIfStale() {
        val now = System.currentTimeMillis()
        // Stale after 30 minutes
        if (now - lastConfigAt >= 1800000L) {
            val internal = AdropInternal.getInstance()
            internal.scope.launch { internal.syncRemoteConfigImpl(this@AdropConfig) }
        }
    }

    /** Splash ads are kept in their cache; no setting of the remote config turns that off. */
    val isCachingEnabled = true
}
