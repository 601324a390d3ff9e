/*
 * Public wrapper for a rewarded ad unit that forwards load, show and destroy to an
 * AdropRewardedAdImpl created on first use. The context is held weakly, and the impl gets a weak
 * back-reference to this wrapper.
 */
package io.adrop.ads.rewardedAd

import android.app.Activity
import android.content.Context
import io.adrop.ads.helper.StringUtils
import io.adrop.ads.model.AdUnit
import io.adrop.ads.model.AdUnitFormat
import java.lang.ref.WeakReference

class AdropRewardedAd internal constructor(
    private val contextRef: WeakReference<Context>,
    unitId: String
) {
    constructor(
        context: Context,
        unitId: String
    ) : this(WeakReference(context), unitId)

    private var impl: AdropRewardedAdImpl? = null
    var rewardedAdListener: AdropRewardedAdListener? = null
    internal var adUnit: AdUnit = AdUnit(unitId, AdUnitFormat.REWARDED)

    internal val adropRewardedAdImpl: AdropRewardedAdImpl?
        get() {
            // Builds the impl once and caches it in impl; later calls reuse it until destroy sets
            // impl back to null.
            return impl ?: AdropRewardedAdImpl(WeakReference(contextRef.get()), unitId, WeakReference(this)).also { impl = it }
        }

    fun destroy() {
        adropRewardedAdImpl?.destroy()
        impl = null
        contextRef.clear()
    }

    fun getCreativeId(): String {
        return impl?.let { StringUtils.extractSuffix(it.adUnit?.unitId) } ?: ""
    }

    val unitId: String
        get() = adUnit.unitId

    fun isLoaded(): Boolean {
        // Reads impl directly rather than through the getter, so it returns false while no impl
        // exists and true only when the impl's adUnit has a non-empty unit id.
        return (!impl?.adUnit?.unitId.isNullOrEmpty())
    }

    fun load() {
        adropRewardedAdImpl?.load()
    }

    fun show(fromActivity: Activity, userDidEarnRewardHandler: (type: Int, amount: Int) -> Unit) {
        adropRewardedAdImpl?.show(fromActivity, userDidEarnRewardHandler)
    }
}
