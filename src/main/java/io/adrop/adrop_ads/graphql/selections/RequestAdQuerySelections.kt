/*
 * Describes the response shape of one GraphQL operation as Apollo compiled selections. It calls
 * `requestAd` with a single `input` variable and lists every field read back from the ad response.
 * The lists are built bottom-up: the profile, extra and size field lists are nested into the ad
 * response list, which is wrapped under `requestAd` and exposed as `__root`.
 */
package io.adrop.adrop_ads.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import io.adrop.adrop_ads.graphql.type.AdResponse
import io.adrop.adrop_ads.graphql.type.CampaignCreativeItemProfile
import io.adrop.adrop_ads.graphql.type.CampaignCreativeItemTextItem
import io.adrop.adrop_ads.graphql.type.GraphQLFloat
import io.adrop.adrop_ads.graphql.type.GraphQLID
import io.adrop.adrop_ads.graphql.type.GraphQLInt
import io.adrop.adrop_ads.graphql.type.GraphQLString
import io.adrop.adrop_ads.graphql.type.Size

/**
 * Object properties initialize top to bottom, so each child list must be declared above the list
 * that embeds it; moving one lower would make the parent capture null.
 */
object RequestAdQuerySelections {
    /**
     * Sub-fields read from the `profile` object; all three are nullable strings.
     */
    private val profileSelections = listOf(
            CompiledField.Builder("displayLogo", GraphQLString.type).build(), 
            CompiledField.Builder("displayName", GraphQLString.type).build(), 
            CompiledField.Builder("link", GraphQLString.type).build()
    )

    /**
     * Sub-fields of each element of the `extra` list, so every item carries its own `id` and
     * `text`.
     */
    private val extraSelections = listOf(
            CompiledField.Builder("id", GraphQLString.type).build(), 
            CompiledField.Builder("text", GraphQLString.type).build()
    )

    /**
     * Width and height of the creative, typed as floats rather than ints.
     */
    private val creativeSizeSelections = listOf(
            CompiledField.Builder("w", GraphQLFloat.type).build(), 
            CompiledField.Builder("h", GraphQLFloat.type).build()
    )

    /**
     * Only `id` is declared non-null; every other field may come back null. `profile`, `extra` and
     * `creativeSize` are objects that nest their own selections, and the rest are scalars.
     */
    private val adResponseSelections = listOf(
            CompiledField.Builder("id", GraphQLID.type.notNull()).build(), 
            CompiledField.Builder("creative", GraphQLString.type).build(), 
            CompiledField.Builder("action", GraphQLInt.type).build(), 
            CompiledField.Builder("format", GraphQLInt.type).build(), 
            CompiledField.Builder("icon", GraphQLString.type).build(), 
            CompiledField.Builder("cover", GraphQLString.type).build(), 
            CompiledField.Builder("advertiser", GraphQLString.type).build(), 
            CompiledField.Builder("advertiserURL", GraphQLString.type).build(), 
            CompiledField.Builder("body", GraphQLString.type).build(), 
            CompiledField.Builder("headline", GraphQLString.type).build(), 
            CompiledField.Builder("callToAction", GraphQLString.type).build(), 
            CompiledField.Builder("destinationURL", GraphQLString.type).build(), 
            CompiledField.Builder("accountTag", GraphQLString.type).build(), 
            CompiledField.Builder("creativeTag", GraphQLString.type).build(), 
        CompiledField.Builder("profile", CampaignCreativeItemProfile.type).selections(profileSelections).build(), 
        CompiledField.Builder("extra", CampaignCreativeItemTextItem.type.list()).selections(extraSelections).build(), 
            CompiledField.Builder("asset", GraphQLString.type).build(), 
            CompiledField.Builder("splashCloseTime", GraphQLInt.type).build(), 
        CompiledField.Builder("creativeSize", Size.type).selections(creativeSizeSelections).build(), 
            CompiledField.Builder("browserTarget", GraphQLInt.type).build()
    )

    /**
     * The `input` argument is bound to a variable rather than a literal, so its value is taken
     * from the operation's variables when the query runs.
     */
    private val requestAdSelections = listOf(
            CompiledField.Builder("requestAd", AdResponse.type)
      .arguments(listOf(
          CompiledArgument.Builder("input", CompiledVariable("input")).build(),
      ))
        .selections(adResponseSelections).build()
    )

    /**
     * Entry point for the selection tree; it refers to the same list as `requestAdSelections`.
     */
    val __root: List<CompiledSelection> = requestAdSelections
}
