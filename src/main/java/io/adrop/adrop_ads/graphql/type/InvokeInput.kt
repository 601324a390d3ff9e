/*
 * Only message may be Absent; timestamp is written through AnyAdapter.
 */
package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.Optional

data class InvokeInput(
  val uid: String,
  val action: String,
  val message: Optional<String?> = Optional.Absent,
  val timestamp: Any,
)
