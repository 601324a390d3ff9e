/*
 * Gives the popup layouts by server number: 0 is bottom and 1 is centre.
 */
package io.adrop.ads.popupAd

/**
 * The ordinal is the type number the ad server sends.
 */
enum class PopupType {
    POPUP_BOTTOM,
    POPUP_CENTER,
}
