/*
 * Optional width and height; Absent omits a field from the written request.
 */
package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.Optional

data class AdSize(
  val width: Optional<Double?> = Optional.Absent,
  val height: Optional<Double?> = Optional.Absent,
)
