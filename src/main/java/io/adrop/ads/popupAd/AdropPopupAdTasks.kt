/*
 * Suspending helpers that report a popup ad's load attempt and run its load.
 */
package io.adrop.ads.popupAd

import io.adrop.ads.AdropInternal
import io.adrop.ads.model.AdropMetricCode

/**
 * Reports the load attempt for the unit, whether or not loading then goes ahead.
 */
internal suspend fun tryAd(adrop: AdropInternal, impl: AdropPopupAdImpl) {
    adrop.api().reportMetric(AdropMetricCode.TRY_AD, impl.unitId, null)
}

internal suspend fun loadAd(adrop: AdropInternal, impl: AdropPopupAdImpl) {
    // with(impl) puts impl in scope as a receiver for the loadAds call made on adrop.
    with(impl) { adrop.loadAds() }
}
