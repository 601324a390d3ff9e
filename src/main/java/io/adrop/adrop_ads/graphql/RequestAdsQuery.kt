/*
 * Defines one GraphQL query that asks the server for ads matching a single AdRequest input and
 * maps the reply into nested data classes. Apollo calls serializeVariables to write the input
 * through the variables adapter. It sends the query text from document() under the name and id
 * returned here. It then reads the response through adapter() into Data. rootField() exposes the
 * selection tree rooted at the schema's Query type.
 */
package io.adrop.adrop_ads.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import io.adrop.adrop_ads.graphql.adapter.RequestAdsQuery_ResponseAdapter
import io.adrop.adrop_ads.graphql.adapter.RequestAdsQuery_VariablesAdapter
import io.adrop.adrop_ads.graphql.selections.RequestAdsQuerySelections
import io.adrop.adrop_ads.graphql.type.AdRequest
import java.io.IOException

data class RequestAdsQuery(
  val input: AdRequest,
) : Query<RequestAdsQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  @Throws(IOException::class)
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    // Writes this query's input as the $input variable and lets any IOException from the writer
    // propagate.
    RequestAdsQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  /**
   * obj() wraps the response adapter so it reads a JSON object into Data.
   */
  override fun adapter(): Adapter<Data> = RequestAdsQuery_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = io.adrop.adrop_ads.graphql.type.Query.type
  )
  .selections(RequestAdsQuerySelections.__root)
  .build()

  /**
   * requestAds is nullable, so callers must handle a null field as well as an empty list.
   */
  data class Data(
    val requestAds: List<RequestAd>?,
  ) : Query.Data

  data class RequestAd(
    val id: String,
    val format: Int?,
    val creative: String?,
    val callToAction: String?,
    val destinationURL: String?,
    val creativeSize: CreativeSize?,
    val campaignStartTime: Any?,
    val campaignEndTime: Any?,
    val splashCloseTime: Int?,
    val popupOptions: PopupOptions?,
    val cpId: String?,
    val browserTarget: Int?,
  )

  data class CreativeSize(
    val w: Double?,
    val h: Double?,
  )

  data class PopupOptions(
    val type: Int?,
    val closeButtonPosition: Int?,
    val useHideForToday: Boolean?,
    val useHideThisAdForToday: Boolean?,
    val useDimTapToClose: Boolean?,
    val backgroundDimOpacity: Int?,
  )

  companion object {
    /**
     * Returned by id(); Apollo can send it in place of the full document when persisted queries
     * are used.
     */
    const val OPERATION_ID: String =
        "0b7a00971d247b7cf13f2373e23924d091d74e3657619972ebe3251f6c42b778"

    const val OPERATION_NAME: String = "RequestAds"

    /**
     * The ${'$'} escapes put literal dollar signs into the query text.
     */
    val OPERATION_DOCUMENT: String
      get() =
          "query RequestAds(${'$'}input: AdRequest!) { requestAds(input: ${'$'}input) { id format creative callToAction destinationURL creativeSize { w h } campaignStartTime campaignEndTime splashCloseTime popupOptions { type closeButtonPosition useHideForToday useHideThisAdForToday useDimTapToClose backgroundDimOpacity } cpId browserTarget } }"
  }
}
