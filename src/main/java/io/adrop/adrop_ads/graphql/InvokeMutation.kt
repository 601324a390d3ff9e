/*
 * Describes the invoke mutation. It optionally carries one InvokeInput, writes it through
 * InvokeMutation_VariablesAdapter, and reads the reply's single message field through
 * InvokeMutation_ResponseAdapter. The document text, InvokeMutationSelections and the response
 * adapter must agree on the fields read.
 */
package io.adrop.adrop_ads.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import io.adrop.adrop_ads.graphql.adapter.InvokeMutation_ResponseAdapter
import io.adrop.adrop_ads.graphql.adapter.InvokeMutation_VariablesAdapter
import io.adrop.adrop_ads.graphql.selections.InvokeMutationSelections
import io.adrop.adrop_ads.graphql.type.InvokeInput
import java.io.IOException

/**
 * invocation defaults to Absent, which omits the variable entirely; Present(null) instead sends an
 * explicit null, which the document allows because its InvokeInput variable carries no '!'.
 */
data class InvokeMutation(
  val invocation: Optional<InvokeInput?> = Optional.Absent,
) : Mutation<InvokeMutation.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  @Throws(IOException::class)
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    InvokeMutation_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun adapter(): Adapter<Data> = InvokeMutation_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = io.adrop.adrop_ads.graphql.type.Mutation.type
  )
  .selections(InvokeMutationSelections.__root)
  .build()

  data class Data(
    val invoke: Invoke?,
  ) : Mutation.Data

  /**
   * message stays null when the server returns null or leaves the key out.
   */
  data class Invoke(
    val message: String?,
  )

  companion object {
    const val OPERATION_ID: String =
        "5f8215957c731b86df17744853f80f40400730d27c436d846b3315cd491a9587"

    const val OPERATION_NAME: String = "Invoke"

    val OPERATION_DOCUMENT: String
      get() =
          "mutation Invoke(${'$'}invocation: InvokeInput) { invoke(invocation: ${'$'}invocation) { message } }"
  }
}
