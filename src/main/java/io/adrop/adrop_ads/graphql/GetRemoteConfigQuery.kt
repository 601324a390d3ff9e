/*
 * Describes the remote-config query to Apollo. It carries the required input, hands its JSON
 * writing to GetRemoteConfigQuery_VariablesAdapter, and reads responses through
 * GetRemoteConfigQuery_ResponseAdapter into Data and GetRemoteConfig. The document text, the
 * selections in GetRemoteConfigQuerySelections and the response adapter all name the same three
 * fields, so a field added to one must be added to all of them.
 */
package io.adrop.adrop_ads.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import io.adrop.adrop_ads.graphql.adapter.GetRemoteConfigQuery_ResponseAdapter
import io.adrop.adrop_ads.graphql.adapter.GetRemoteConfigQuery_VariablesAdapter
import io.adrop.adrop_ads.graphql.selections.GetRemoteConfigQuerySelections
import io.adrop.adrop_ads.graphql.type.RemoteConfigInput
import java.io.IOException

data class GetRemoteConfigQuery(
  val input: RemoteConfigInput,
) : Query<GetRemoteConfigQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  @Throws(IOException::class)
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    GetRemoteConfigQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun adapter(): Adapter<Data> = GetRemoteConfigQuery_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = io.adrop.adrop_ads.graphql.type.Query.type
  )
  .selections(GetRemoteConfigQuerySelections.__root)
  .build()

  /**
   * getRemoteConfig is null both when the server sends null and when the key is missing from the
   * response.
   */
  data class Data(
    val getRemoteConfig: GetRemoteConfig?,
  ) : Query.Data

  /**
   * Only the values AdropConfig keeps; an absent value leaves the current one in place.
   */
  data class GetRemoteConfig(
    val displayTag: String?,
    val displayTagMacro: String?,
    val active: Boolean?,
  )

  companion object {
    const val OPERATION_ID: String =
        "350d50ddd27624a149f742adbb046e9743d85e7e622c24188da161e2a680e18a"

    const val OPERATION_NAME: String = "GetRemoteConfig"

    /**
     * ${'$'} yields a literal dollar sign, since a bare $input inside a Kotlin string would be
     * read as a template.
     */
    val OPERATION_DOCUMENT: String
      get() =
          "query GetRemoteConfig(${'$'}input: RemoteConfigInput!) { getRemoteConfig(input: ${'$'}input) { displayTag displayTagMacro active } }"
  }
}
