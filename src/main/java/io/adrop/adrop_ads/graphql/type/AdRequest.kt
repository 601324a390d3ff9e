/*
 * Defines the input object sent with an ad request, where only `uid` is required and every other
 * field is wrapped in Apollo's `Optional`.
 */
package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.Optional

/**
 * With the `Optional.Absent` default a field is left out of the sent input, while
 * `Optional.Present(null)` sends an explicit null.
 */
data class AdRequest(
    val uid: String,
        val unit: Optional<String?> = Optional.Absent,
        val pf: Optional<String?> = Optional.Absent,
        val lcl: Optional<String?> = Optional.Absent,
        val tz: Optional<String?> = Optional.Absent,
        val model: Optional<String?> = Optional.Absent,
        val osv: Optional<String?> = Optional.Absent,
        val sdkv: Optional<String?> = Optional.Absent,
        val appv: Optional<String?> = Optional.Absent,
        val size: Optional<AdSize?> = Optional.Absent,
        val loc: Optional<Location?> = Optional.Absent,
        val portrait: Optional<Boolean?> = Optional.Absent,
        val reqAt: Optional<Any?> = Optional.Absent,
        val channel: Optional<String?> = Optional.Absent,
        val adId: Optional<String?> = Optional.Absent,
        val contextId: Optional<String?> = Optional.Absent,
        val from: Optional<String?> = Optional.Absent
)
