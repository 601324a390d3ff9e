/*
 * Remote config request input: the three strings are always sent, and the two optionals only when
 * set.
 */
package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.Optional

data class RemoteConfigInput(
  val uid: String,
  val sdkVersion: String,
  val displayTag: String,
  val deviceId: Optional<String?> = Optional.Absent,
  val isManual: Optional<Boolean?> = Optional.Absent,
)
