/*
 * Gives the positions of a popup's close control; changing the order changes which number maps to
 * which position.
 */
package io.adrop.ads.popupAd

/**
 * The ordinal is the position number the ad server sends.
 */
enum class PopupCloseButtonPosition {
    DEFAULT,
    OUTSIDE_TOP,
    OUTSIDE_BOTTOM,
    INSIDE_TOP_RIGHT,
}
