/*
 * Defines the RequestAd GraphQL query for the Apollo Kotlin client, which carries one AdRequest
 * input and the typed result. Apollo calls id(), document() and name() to identify the operation,
 * serializeVariables() to write the input as JSON, and adapter() to turn the response into Data.
 * The nested data classes mirror the selection set in OPERATION_DOCUMENT field for field.
 */
package io.adrop.adrop_ads.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import io.adrop.adrop_ads.graphql.adapter.RequestAdQuery_ResponseAdapter
import io.adrop.adrop_ads.graphql.adapter.RequestAdQuery_VariablesAdapter
import io.adrop.adrop_ads.graphql.selections.RequestAdQuerySelections
import io.adrop.adrop_ads.graphql.type.AdRequest

data class RequestAdQuery(
        val input: AdRequest,
    ) : Query<RequestAdQuery.Data> {

    companion object {
        /**
         * Fixed identifier returned by id(); nothing here derives it from OPERATION_DOCUMENT, so
         * editing the query text leaves it unchanged.
         */
        const val OPERATION_ID: String = "607c4c0f4b4bea1287031910a56ec4055e3f431ff100756886d2218bad1ce690"

        /**
         * Rebuilt on each access; ${'$'} emits a literal dollar sign, so $input stays a GraphQL
         * variable instead of Kotlin string interpolation.
         */
        val OPERATION_DOCUMENT: String
            get() = "query RequestAd(${'$'}input: AdRequest!) { requestAd(input: ${'$'}input) { id creative action format icon cover advertiser advertiserURL body headline callToAction destinationURL accountTag creativeTag profile { displayLogo displayName link } extra { id text } asset splashCloseTime creativeSize { w h } browserTarget } }"

        const val OPERATION_NAME: String = "RequestAd"

    }

    override fun id(): String = OPERATION_ID

    override fun document(): String = OPERATION_DOCUMENT

    override fun name(): String = OPERATION_NAME

    /**
     * obj() wraps the Data adapter so it reads Data from a JSON object.
     */
    override fun adapter(): Adapter<Data> =
            RequestAdQuery_ResponseAdapter.Data.obj()

    /**
     * Links the generated selections tree to the schema's Query type under the "data" key.
     */
    override fun rootField(): CompiledField = CompiledField.Builder(
                    name = "data",
                    type = io.adrop.adrop_ads.graphql.type.Query.type
                 ).selections(RequestAdQuerySelections.__root)
                  .build()

    /**
     * Writes this query's input as the operation variables.
     */
    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters): Unit =
            RequestAdQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)

    data class Data(
            val requestAd: RequestAd?,
        ) : Query.Data

    /**
     * id is the only non-nullable property; every other field is nullable.
     */
    data class RequestAd(
            val id: String,
            val creative: String?,
            val action: Int?,
            val format: Int?,
            val icon: String?,
            val cover: String?,
            val advertiser: String?,
            val advertiserURL: String?,
            val body: String?,
            val headline: String?,
            val callToAction: String?,
            val destinationURL: String?,
            val accountTag: String?,
            val creativeTag: String?,
            val profile: Profile?,
            val extra: List<Extra?>?,
            val asset: String?,
            val splashCloseTime: Int?,
            val creativeSize: CreativeSize?,
            val browserTarget: Int?,
        )

    data class Profile(
            val displayLogo: String?,
            val displayName: String?,
            val link: String?,
        )

    data class Extra(
            val id: String?,
            val text: String?,
        )

    data class CreativeSize(
            val w: Double?,
            val h: Double?,
        )
}
