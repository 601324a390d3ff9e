package io.adrop.ads.model

/**
 * The name of a code is the action sent with Invoke (AdropApi.reportMetric).
 */
enum class AdropMetricCode {
    TRY_AD,
    INVALID,
    OPEN,
    OPEN_INVALID,
    CLOSE,
    IMPR,
    AD_IMPR,
    AD_CLICK,
    POPUP_TODAY_OFF,
    POPUP_DIM,
    POPUP_CLOSE,
    VALID,
}
