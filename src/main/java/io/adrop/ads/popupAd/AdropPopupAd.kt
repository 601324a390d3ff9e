/*
 * Public handle for one popup ad unit. Its load, show, open, close and destroy calls are routed
 * through an AdropPopupAdImpl that is created on first use and holds the context, the unit ID and
 * a weak back-reference to this object. load validates state, initializes the shared AdropInternal
 * and starts work on its coroutine scope. show needs a finished, non-empty load. The popup
 * activity on screen is tracked in AdropPopupActivityManager.activityRef, which close and destroy
 * finish and clear.
 */
package io.adrop.ads.popupAd

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import io.adrop.ads.Adrop
import io.adrop.ads.AdropInternal
import io.adrop.ads.helper.StringUtils
import io.adrop.ads.helper.UrlUtils
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.AdropMetricCode
import io.adrop.ads.webview.AdropWebViewManager
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

class AdropPopupAd(private val contextRef: WeakReference<Context>, val unitId: String) {
    /**
     * The context is wrapped in a WeakReference, so holding this ad does not keep an activity
     * alive.
     */
    constructor(context: Context, unitId: String) : this(WeakReference(context), unitId)

    private var impl: AdropPopupAdImpl? = null

    /**
     * Creates the impl on first access, so isLoaded, open, close, show and load always have one.
     * creativeId, creativeIds and destinationURL read the field directly and return empty values
     * until then.
     */
    internal val adropPopupAdImpl
        get(): AdropPopupAdImpl? {
            if (this.impl == null) {
                this.impl = AdropPopupAdImpl(
                    WeakReference(this.contextRef.get()),
                    this.unitId,
                    WeakReference(this)
                )
            }
            return this.impl
        }

    /**
     * 팝업광고 로드 이벤트 콜백입니다.
     */
    var popupAdListener: AdropPopupAdListener? = null

    /**
     * 팝업광고 닫힘 이벤트 콜백입니다.
     */
    var closeListener: AdropPopupAdCloseListener? = null

    @Deprecated(
        message = "unused value",
        replaceWith = ReplaceWith("useCustomClick")
    )
    var handleAdClickCustom: Boolean = false

    /**
     * Popup Ad를 클릭했을 때 커스텀 핸들러를 사용할 수 있습니다.
     */
    var useCustomClick: Boolean = false

    /**
     * 팝업광고 닫기 텍스트 컬러
     */
    var closeTextColor: Int? = null

    /**
     * 팝업광고 오늘 그만 보기 텍스트 컬러
     */
    var hideForTodayTextColor: Int? = null

    /**
     * 팝업광고 백그라운드 컬러
     */
    var backgroundColor: Int? = null

    /**
     * 로드된 팝업광고의 크리에이티브 ID
     */
    val creativeId: String
        get() = this.impl?.creativeId ?: ""

    val creativeIds: List<String>
        get() = this.impl?.creatives?.map { StringUtils.extractSuffix(it.id) } ?: emptyList()

    /**
     * 로드된 광고의 목적지 URL입니다.
     */
    val destinationURL: String
        get() = this.impl?.destinationUrl ?: ""

    /**
     * Reading this creates the impl as a side effect. It is true only when at least one creative
     * is held.
     */
    val isLoaded: Boolean
        get() = this.adropPopupAdImpl?.creatives?.isNotEmpty() ?: false

    /**
     * 광고에 연결된 URL을 엽니다.
     * @param url 열려고 하는 URL
     */
    fun open(url: String? = null) {
        this.adropPopupAdImpl?.let {
            val context = it.contextRef.get()
            if (context != null) {
                // An explicit url wins; with no argument and a null destinationUrl, an empty
                // string is passed to UrlUtils.open.
                val destinationUrl = url ?: it.destinationUrl ?: ""
                UrlUtils.open(context, destinationUrl)
            }
        }
    }

    /**
     * 광고를 닫습니다.
     */
    fun close() {
        // The getter never returns null, so this always finishes and clears whatever activity the
        // manager has recorded.
        this.adropPopupAdImpl?.let {
            AdropPopupActivityManager.activityRef?.get()?.finish()
            AdropPopupActivityManager.activityRef = null
        }
    }

    /**
     * 로드된 광고를 화면에 표시합니다.
     * @param activity 액티비티
     */
    fun show(activity: Activity) {
        this.adropPopupAdImpl?.let {
            // Checks run in this order and only the first match is reported, e.g. a call made
            // while loading with no creatives reports AD_LOADING, not AD_EMPTY.
            val errorCode = when {
                it.loading -> AdropErrorCode.ERROR_CODE_AD_LOADING
                it.isAttached -> AdropErrorCode.ERROR_CODE_AD_SHOWN
                it.creatives.isEmpty() -> AdropErrorCode.ERROR_CODE_AD_EMPTY
                activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE -> AdropErrorCode.ERROR_CODE_LANDSCAPE_UNSUPPORTED
                else -> null
            }

            if (errorCode != null) {
                it.reportMetric(AdropMetricCode.OPEN_INVALID, errorCode)
                return
            }

            try {
                it.show(activity)
                // Set only after show returns normally, so a throwing show leaves isAttached false
                // and a later call is not rejected as AD_SHOWN.
                it.isAttached = true
            } catch (e: Exception) {
                it.reportMetric(AdropMetricCode.OPEN_INVALID, null)
            }
        }
    }

    /**
     * 광고를 로드합니다.
     *
     * 로드된 광고는 `show()`를 호출하기 전까지 화면에 출력되지 않습니다.
     */
    fun load() {
        this.adropPopupAdImpl?.also {
            // Creatives already present mean a completed load, so reloading the same instance is
            // rejected as duplicated.
            val errorCode = when {
                it.unitId.isEmpty() -> AdropErrorCode.ERROR_CODE_INVALID_UNIT
                it.creatives.isNotEmpty() -> AdropErrorCode.ERROR_CODE_AD_LOAD_DUPLICATED
                it.loading -> AdropErrorCode.ERROR_CODE_AD_LOADING
                else -> null
            }
            if (errorCode != null) {
                it.reportMetric(AdropMetricCode.INVALID, errorCode)
                // This return exits load itself, not just the also block.
                return
            }
            val adrop: AdropInternal = AdropInternal.getInstance()
            if (!adrop.isEnabled) {
                it.reportMetric(AdropMetricCode.INVALID, AdropErrorCode.ERROR_CODE_NOT_TARGET_COUNTRY)
                return
            }
            try {
                adrop.initialize()
            } catch (e: Exception) {
                it.reportMetric(AdropMetricCode.INVALID, AdropErrorCode.ERROR_CODE_INITIALIZE)
                return
            }
            // tryAd is launched before the active check below, so it runs even when the unit is
            // reported inactive.
            adrop.scope.launch {
                tryAd(adrop, it)
            }
            // Only in production is an inactive config enforced, and unit IDs containing
            // PUBLIC_TEST_UNIT_ID are exempt from it.
            if (Adrop.isProduction && !adrop.config.active && !it.unitId.contains("PUBLIC_TEST_UNIT_ID")) {
                it.reportMetric(AdropMetricCode.INVALID, AdropErrorCode.ERROR_CODE_AD_INACTIVE)
            } else {
                // loading is set before the coroutine starts, so a load or show arriving meanwhile
                // is rejected with AD_LOADING.
                it.loading = true
                adrop.scope.launch {
                    loadAd(adrop, it)
                }
                adrop.config.refreshConfig()
            }
        }
    }

    /**
     * AdropPopupAd 객체가 참조하는 모든 변수를 초기화합니다.
     */
    fun destroy() {
        // After this, the getter builds a new impl around a null context, so open finds no context
        // and does nothing.
        this.contextRef.clear()
        this.impl?.let {
            it.contextRef.clear()
            it.parentRef.clear()
            it.creatives.forEach { ad -> AdropWebViewManager.destroy(ad.id) }
            AdropPopupActivityManager.activityRef?.get()?.finish()
            AdropPopupActivityManager.activityRef = null
        }
        // Reading impl directly above means destroy never creates one just to tear it down.
        this.impl = null
    }
}
