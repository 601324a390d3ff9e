package io.adrop.ads.model

/**
 * An ad unit as a format class holds it: the unit id it requests and the format it expects.
 */
internal data class AdUnit(
    val unitId: String,
    val format: AdUnitFormat,
)
