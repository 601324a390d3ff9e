/*
 * Lists the field tree the ads query selects: requestAds, a list of AdResponse bound to the input
 * variable, with twelve fields under it, two of which nest their own selections for size and popup
 * options. The names and order mirror RequestAdsQuery_ResponseAdapter's RESPONSE_NAMES.
 */
package io.adrop.adrop_ads.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import io.adrop.adrop_ads.graphql.type.AWSTimestamp
import io.adrop.adrop_ads.graphql.type.AdResponse
import io.adrop.adrop_ads.graphql.type.GraphQLBoolean
import io.adrop.adrop_ads.graphql.type.GraphQLFloat
import io.adrop.adrop_ads.graphql.type.GraphQLID
import io.adrop.adrop_ads.graphql.type.GraphQLInt
import io.adrop.adrop_ads.graphql.type.GraphQLString
import io.adrop.adrop_ads.graphql.type.PopupOptions
import io.adrop.adrop_ads.graphql.type.Size

object RequestAdsQuerySelections {
  /**
   * The private child lists come first because object properties initialize in textual order, and
   * __requestAds and __root read them during their own initialization.
   */
  private val __creativeSize: List<CompiledSelection> = listOf(
    CompiledField.Builder(name = "w", type = GraphQLFloat.type).build(),
    CompiledField.Builder(name = "h", type = GraphQLFloat.type).build(),
  )

  /**
   * Six scalar options with no arguments; their order matches PopupOptions' RESPONSE_NAMES.
   */
  private val __popupOptions: List<CompiledSelection> = listOf(
    CompiledField.Builder(name = "type", type = GraphQLInt.type).build(),
    CompiledField.Builder(name = "closeButtonPosition", type = GraphQLInt.type).build(),
    CompiledField.Builder(name = "useHideForToday", type = GraphQLBoolean.type).build(),
    CompiledField.Builder(name = "useHideThisAdForToday", type = GraphQLBoolean.type).build(),
    CompiledField.Builder(name = "useDimTapToClose", type = GraphQLBoolean.type).build(),
    CompiledField.Builder(name = "backgroundDimOpacity", type = GraphQLInt.type).build(),
  )

  /**
   * Only id is marked notNull, matching the one field RequestAd's reader refuses to leave null;
   * campaignStartTime and campaignEndTime are typed AWSTimestamp here but read untyped.
   */
  private val __requestAds: List<CompiledSelection> = listOf(
    CompiledField.Builder(name = "id", type = GraphQLID.type.notNull()).build(),
    CompiledField.Builder(name = "format", type = GraphQLInt.type).build(),
    CompiledField.Builder(name = "creative", type = GraphQLString.type).build(),
    CompiledField.Builder(name = "callToAction", type = GraphQLString.type).build(),
    CompiledField.Builder(name = "destinationURL", type = GraphQLString.type).build(),
    CompiledField.Builder(name = "creativeSize", type = Size.type).selections(__creativeSize).build(),
    CompiledField.Builder(name = "campaignStartTime", type = AWSTimestamp.type).build(),
    CompiledField.Builder(name = "campaignEndTime", type = AWSTimestamp.type).build(),
    CompiledField.Builder(name = "splashCloseTime", type = GraphQLInt.type).build(),
    CompiledField.Builder(name = "popupOptions", type = PopupOptions.type).selections(__popupOptions).build(),
    CompiledField.Builder(name = "cpId", type = GraphQLString.type).build(),
    CompiledField.Builder(name = "browserTarget", type = GraphQLInt.type).build(),
  )

  /**
   * The list type carries no notNull, so requestAds itself may be null, matching the nullable()
   * wrapper in the response adapter.
   */
  val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(name = "requestAds", type = AdResponse.type.list())
      .arguments(listOf(CompiledArgument.Builder("input", CompiledVariable("input")).build()))
      .selections(__requestAds)
      .build(),
  )
}
