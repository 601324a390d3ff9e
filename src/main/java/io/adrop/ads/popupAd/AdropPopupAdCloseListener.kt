/*
 * Optional callbacks for how the user dismissed a popup ad; all of them do nothing by default.
 */
package io.adrop.ads.popupAd

interface AdropPopupAdCloseListener {
    fun onClosed(ad: AdropPopupAd) {}

    fun onDimClicked(ad: AdropPopupAd) {}

    fun onTodayOffClicked(ad: AdropPopupAd) {}
}
