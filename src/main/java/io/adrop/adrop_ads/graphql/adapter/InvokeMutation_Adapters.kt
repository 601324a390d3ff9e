/*
 * Converts InvokeMutation's JSON. The variables adapter writes the optional invocation through
 * InvokeInput_InputAdapter, and the response adapters read the invoke object and its message into
 * Data and Invoke. Readers loop over selectName against their RESPONSE_NAMES and build the result
 * once the object is done.
 */
package io.adrop.adrop_ads.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.AnyAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.present
import io.adrop.adrop_ads.graphql.InvokeMutation
import io.adrop.adrop_ads.graphql.type.InvokeInput

object InvokeMutation_ResponseAdapter {
  object Data : Adapter<InvokeMutation.Data> {
    val RESPONSE_NAMES: List<String> = listOf("invoke")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): InvokeMutation.Data {
      var _invoke: InvokeMutation.Invoke? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // nullable() lets invoke be JSON null; otherwise obj() opens its object and
          // Invoke.fromJson reads the fields.
          0 -> _invoke = Invoke.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return InvokeMutation.Data(invoke = _invoke)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: InvokeMutation.Data) {
      writer.name("invoke")
      Invoke.obj().nullable().toJson(writer, customScalarAdapters, value.invoke)
    }
  }

  object Invoke : Adapter<InvokeMutation.Invoke> {
    val RESPONSE_NAMES: List<String> = listOf("message")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): InvokeMutation.Invoke {
      // message stays null both for a JSON null and for a missing key.
      var _message: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _message = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return InvokeMutation.Invoke(message = _message)
    }

    /**
     * Writes message even when null, so the output always carries the key.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: InvokeMutation.Invoke) {
      writer.name("message")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.message)
    }
  }
}

object InvokeMutation_VariablesAdapter {
  fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: InvokeMutation) {
    // When invocation is Absent this writes nothing, leaving the variables without an invocation
    // key.
    if (value.invocation is Optional.Present) {
      writer.name("invocation")
      InvokeInput_InputAdapter.obj().nullable().present().toJson(writer, customScalarAdapters, value.invocation)
    }
  }
}

object InvokeInput_InputAdapter : Adapter<InvokeInput> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): InvokeInput {
    // InvokeInput is only sent, never read, so this always throws.
    throw IllegalStateException("Input type used in output position")
  }

  /**
   * Output order is uid, action, message only when Present, then timestamp; uid, action and
   * timestamp are always written.
   */
  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: InvokeInput) {
    writer.name("uid")
    StringAdapter.toJson(writer, customScalarAdapters, value.uid)
    writer.name("action")
    StringAdapter.toJson(writer, customScalarAdapters, value.action)
    if (value.message is Optional.Present) {
      writer.name("message")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.message)
    }
    // AnyAdapter writes timestamp according to its runtime type; the field's Kotlin type is
    // non-null, so no null is passed here.
    writer.name("timestamp")
    AnyAdapter.toJson(writer, customScalarAdapters, value.timestamp)
  }
}
