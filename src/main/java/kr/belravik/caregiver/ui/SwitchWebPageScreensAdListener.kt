/*
 * Handles popup ad loading for MainActivity. A received ad is shown over the activity. A failed ad
 * is destroyed and cleared from activity.adropPopupAd.
 */
package kr.belravik.caregiver.ui

import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.popupAd.AdropPopupAd
import io.adrop.ads.popupAd.AdropPopupAdListener

class SwitchWebPageScreensAdListener(
  private val activity: MainActivity,
) : AdropPopupAdListener {
  override fun onAdReceived(ad: AdropPopupAd) {
    ad.show(activity)
  }

  override fun onAdFailedToReceive(ad: AdropPopupAd, errorCode: AdropErrorCode) {
    ad.destroy()
    activity.adropPopupAd = null
  }
}
