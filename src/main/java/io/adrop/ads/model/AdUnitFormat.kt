/*
 * The server sends formats as numbers that match these ordinals, so reordering or inserting an
 * entry shifts every number after it; for example, POPUP_CENTER is 6.
 */
package io.adrop.ads.model

/**
 * The ordinal is the format number the ad server sends; a popup ad without one is POPUP_BOTTOM (5).
 */
enum class AdUnitFormat {
    BANNER,
    NATIVE,
    INTERSTITIAL,
    REWARDED,
    SPLASH,
    POPUP_BOTTOM,
    POPUP_CENTER,
    /** Stands for a format the server did not send (the rewarded load callback compares it). */
    NULL,
}
