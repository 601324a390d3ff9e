/*
 * Describes a latitude and longitude pair for GraphQL input; each coordinate is left out of the
 * request until it is set.
 */
package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.Optional

data class Location(
  val lat: Optional<Double?> = Optional.Absent,
  val lng: Optional<Double?> = Optional.Absent,
)
