package io.adrop.ads

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import io.adrop.ads.banner.AdropQuestActivity
import io.adrop.ads.helper.StringUtils
import io.adrop.ads.logger.SimpleLogger
import io.adrop.ads.metrics.AdropMetricsFlushWorker
import org.json.JSONObject

/**
 * Observes the process lifecycle: the config is refreshed when the app comes to the foreground,
 * and a metrics flush is queued when it goes to the background.
 */
object Adrop: DefaultLifecycleObserver {

  private var _production = false

  @JvmStatic
  val sdkVersion: String
    get() = "1.4.5"

  @JvmStatic
  val isProduction: Boolean
    get() = _production

  /**
   * Opens the landing URL carried in the `adrop_landing_url` query parameter of a deep link.
   *
   * @param intent The deep link intent.
   * @return true if the URL was opened, false otherwise.
   */
  @JvmStatic
  fun handleDeepLink(intent: Intent): Boolean {
    val uri = intent.data ?: return false
    val adSignedUrl = uri.getQueryParameter("adrop_landing_url") ?: return false
    // Only http and https links with a non-empty host are opened. Any other scheme in the
    // parameter is refused and logged.
    if (!isWebUrl(adSignedUrl)) {
      SimpleLogger(Adrop::class.java).e("handleDeepLink error: unsupported landing URL.")
      return false
    }

    val app = getApplication() ?: return false
    return openUrl(app, adSignedUrl)
  }

  @JvmStatic
  fun initialize(context: Application, production: Boolean = false) {
    initialize(context, production, arrayOf(), null)
  }

  @JvmStatic
  fun initialize(
      context: Application,
      production: Boolean,
      targetCountries: Array<String> = arrayOf(),
  ) {
    initialize(context, production, targetCountries, null)
  }

  @JvmStatic
  fun initialize(
      context: Application,
      production: Boolean,
      targetCountries: Array<String>,
      tokenKey: String? = null,
  ) {
    // Set before the check below, because isProduction reads this field.
    this._production = production

    val logger = SimpleLogger(Adrop::class.java)

    if (!isProduction) {
      logger.warn(
          """
          ⚠️ !!ATTENTION!! ⚠️
          Adrop is not in production mode.
          Please make sure that the Adrop SDK is set to production mode before deployment.
          Learn more: https://help.ads-sdk.example/developer-guide/ads-sdk/android-sdk
          """
              .trimIndent()
      )
    }
    val internal = AdropInternal.getInstance()

    // Outside the target countries, the application and app key are never set. Later reads of
    // application can then throw, and getApplication, setUID, onStart and onStop catch that.
    internal.isEnabled = AdropInternal.isTargetCountry(targetCountries)

    if (internal.isEnabled) {
      internal.application = context
      internal.config.loadAppKey(tokenKey)
    }

    // Registration is posted to the internal executor. A repeated initialize passes the same
    // object, and Lifecycle ignores an observer it already holds.
    internal.executor.execute {
      // Register the process lifecycle observer
      ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }
  }

  /**
   * Open the Adrop quest page for a given channel and optional path.
   *
   * @param context context used to start the quest activity
   * @param channel channel of the quest page
   * @param path optional path after the channel (e.g. "coffee")
   */
  @JvmStatic
  fun openQuest(context: Context, channel: String, path: String? = null) {
    val p = path ?: ""
    // For example, null gives "/" (".../channel/"), "coffee" gives "/coffee", and "/coffee" stays
    // as it is.
    val normalizedPath = if (p.startsWith("/")) p else "/$p"
    val url = "https://quest.ads-sdk.example/$channel$normalizedPath"
    openUrl(context, url)
  }

  private fun isWebUrl(url: String): Boolean {
    val parsed = try {
      Uri.parse(url.trim())
    } catch (_: Exception) {
      return false
    }
    val scheme = parsed.scheme?.lowercase() ?: return false
    return (scheme == "http" || scheme == "https") && !parsed.host.isNullOrEmpty()
  }

  private fun getApplication(): Application? {
    return try {
      AdropInternal.getInstance().application
    } catch (e: Exception) {
      SimpleLogger(Adrop::class.java).e("handleDeepLink error: Adrop SDK is not initialized.")
      null
    }
  }

  private fun openUrl(context: Context, url: String): Boolean {
    return try {
      val intent = Intent(context, AdropQuestActivity::class.java)
      // Required because the context may be the Application rather than an Activity.
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      intent.putExtra("ADROP_QUEST_DESTINATION_URL", url)
      context.startActivity(intent)
      true
    } catch (e: Exception) {
      SimpleLogger(Adrop::class.java).e("Failed to open $url: ${e.message}")
      false
    }
  }

  /** Set the Adrop token key. */
  @JvmStatic
  fun setTokenKey(tokenKey: String) {
    AdropInternal.getInstance().config.loadAppKey(tokenKey)
  }

  /**
   * Set the Adrop user ID. The ID is wrapped in a `{"uid":value}` JSON object and hashed before it
   * is handed to the config.
   */
  @JvmStatic
  fun setUID(uid: String) {
    try {
      val configHandler = AdropInternal.getInstance().config
      // The hash covers the JSON text, not the raw uid. Changing this wrapping changes every
      // resulting hash.
      val json = JSONObject().put("uid", uid).toString()
      val shaUid = StringUtils.sha256Hex(json)
      configHandler.updateUid(shaUid)
    } catch (e: Exception) {
      SimpleLogger(Adrop::class.java).e("setUID function can only be used after calling initialize.")
    }
  }

  override fun onStart(owner: LifecycleOwner) {
    super.onStart(owner)
    try {
      AdropInternal.getInstance().config.refreshConfig()
    } catch (_: Exception) {
      // SDK not initialized, skip refresh
    }
  }

  override fun onStop(owner: LifecycleOwner) {
    super.onStop(owner)
    val app =
        try {
          AdropInternal.getInstance().application
        } catch (_: Exception) {
          return // SDK not initialized, skip flush
        }
    val workRequest =
        OneTimeWorkRequest.Builder(AdropMetricsFlushWorker::class.java).build()
    // The flush is handed to WorkManager so it can run after the app has left the foreground.
    WorkManager.getInstance(app).enqueue(workRequest)
  }
}
