/*
 * Shows a banner ad by wrapping an AdropBannerHost child view that fills the frame and does the
 * loading and tracking. Both constructors lead into initHost, which records the unit and context
 * IDs, creates the host and registers it with the shared view tracker along with a visibility
 * callback. That callback starts a 500 ms timer when the banner turns visible and cancels it when
 * hidden, so trackImpression runs only after half a second of unbroken visibility. Callers use
 * load to fetch an ad and destroy to unregister and release the host.
 */
package io.adrop.ads.banner

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.widget.FrameLayout
import io.adrop.ads.AdropInternal
import io.adrop.ads.R
import io.adrop.ads.helper.UrlUtils
import io.adrop.ads.model.AdUnit
import io.adrop.ads.model.AdUnitFormat
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.CreativeSize
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

open class AdropBanner : FrameLayout {
  /**
   * Set only through the unitId setter, which initHost calls first, so it is initialized before
   * load reads it.
   */
  private lateinit var adUnit: AdUnit
  var contextId: String = ""
    private set
  @Deprecated("unused value")
  var refreshWhenClicked: Boolean = true
  var shouldAdjustHtmlStyle: Boolean = false
  @Deprecated(
      "unused value",
      replaceWith =
          ReplaceWith("useCustomClick")
  )
  var handleAdClickCustom: Boolean = false
  var useCustomClick: Boolean = false
  var listener: AdropBannerListener? = null
  private var host: AdropBannerHost? = null
  private var impressionTimer: Timer? = null

  constructor(
      context: Context,
      unitId: String,
      contextId: String? = null,
  ) : super(context) {
    initHost(context, unitId, contextId, null)
  }

  constructor(
      context: Context,
      attrs: AttributeSet?,
  ) : super(context, attrs) {
    val styleable =
        context.theme.obtainStyledAttributes(attrs, R.styleable.adrop_banner, 0, 0)
    // A missing XML attribute gives an empty unit ID, which load later reports as
    // ERROR_CODE_INVALID_UNIT.
    val unitId =
        styleable.getString(
            R.styleable.adrop_banner_adrop_unit_id,
        )
            ?: ""
    val contextId =
        styleable.getString(
            R.styleable.adrop_banner_adrop_context_id,
        )
            ?: ""
    styleable.recycle()
    initHost(context, unitId, contextId, attrs)
  }

  fun initHost(context: Context, unitId: String, contextId: String?, attrs: AttributeSet?) {
    this.unitId = unitId
    this.contextId = contextId ?: ""
    // Any failure here is swallowed and leaves host null, so load then reports ERROR_CODE_INTERNAL
    // and the creative getters return their defaults.
    try {
      val bannerHost = AdropBannerHost(context, attrs, WeakReference(this))
      this.host = bannerHost
      val dispatcher = AdropInternal.getInstance().viewTracker
      val viewabilityTarget = watchView()
      dispatcher.addView(bannerHost, viewabilityTarget)
      addView(bannerHost, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    } catch (_: Exception) {}
  }

  // Runs the impression timer only while the banner is visible
  private fun watchView(): (Boolean) -> Unit = { isVisible ->
    if (isVisible) startImpressionTimer() else stopImpressionTimer()
  }

  private fun startImpressionTimer() {
    // The field is not cleared after the task fires, so later visible callbacks schedule nothing
    // new until a hidden callback resets it; the task runs on the Timer's own background thread.
    if (impressionTimer == null) {
      val timer = Timer()
      impressionTimer = timer
      timer.schedule(
          object : TimerTask() {
            override fun run() {
              host?.trackImpression()
            }
          },
          500L,
      )
    }
  }

  private fun stopImpressionTimer() {
    impressionTimer?.cancel()
    impressionTimer = null
  }

  fun destroy() {
    // The timer is stopped first so a pending task cannot fire, and the host leaves the tracker
    // before it is destroyed.
    stopImpressionTimer()
    host?.let {
      with(AdropInternal.getInstance().viewTracker) { removeView(it) }
      it.destroy()
    }
    removeAllViews()
  }

  var unitId: String
    get() = adUnit.unitId
    set(value) {
      adUnit = AdUnit(value, AdUnitFormat.BANNER)
    }

  val creativeId: String
    get() = host?.creativeId ?: ""
  val creativeSize: CreativeSize
    get() = host?.creativeSize ?: CreativeSize(0.0, 0.0)
  val destinationURL: String
    get() = host?.destinationURL ?: ""

  fun open(url: String? = null) {
    val host = host ?: return
    val creative = host.requestAd
    // A missing creative counts as browserTarget 0, meaning an external browser; any other value,
    // such as 1, goes straight to the in-app opener.
    val browserTarget = creative?.browserTarget ?: 0
    val externalBrowser = browserTarget == 0
    val context = host.context
    // With no argument, the host's destination URL is opened.
    val target = url ?: host.destinationURL
    if (externalBrowser) {
      try {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(target))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
      } catch (_: Exception) {
        // If no activity can handle the view intent, the URL falls back to the in-app opener.
        UrlUtils.openInApp(context, target)
      }
    } else {
      UrlUtils.openInApp(context, target)
    }
  }

  open fun load() {
    if (adUnit.unitId.isEmpty()) {
      listener?.onAdFailedToReceive(this, AdropErrorCode.ERROR_CODE_INVALID_UNIT)
      return
    }
    if (host == null) {
      listener?.onAdFailedToReceive(this, AdropErrorCode.ERROR_CODE_INTERNAL)
      return
    }
    host?.loadAd()
  }

  final override fun onDetachedFromWindow() {
    val activity = context as? Activity
    // Keep the creative when the activity is only being recreated
    if (activity != null && activity.isChangingConfigurations) {
      host?.cacheCreative()
    }
    super.onDetachedFromWindow()
  }
}
