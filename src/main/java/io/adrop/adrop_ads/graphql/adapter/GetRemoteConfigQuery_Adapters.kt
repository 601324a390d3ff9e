/*
 * Converts GetRemoteConfigQuery's JSON in both directions. The variables adapter writes the
 * query's input under "input" through RemoteConfigInput_InputAdapter. On the response side, Data
 * reads the data object and hands its one field to the nested GetRemoteConfig adapter. Each
 * response reader loops over selectName with its RESPONSE_NAMES list, fills local variables, and
 * builds the data class at the end.
 */
package io.adrop.adrop_ads.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.present
import io.adrop.adrop_ads.graphql.GetRemoteConfigQuery
import io.adrop.adrop_ads.graphql.type.RemoteConfigInput

object GetRemoteConfigQuery_ResponseAdapter {
  object Data : Adapter<GetRemoteConfigQuery.Data> {
    /**
     * The position of each name here is the index the when branches in fromJson match on, so both
     * must change together.
     */
    val RESPONSE_NAMES: List<String> = listOf("getRemoteConfig")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetRemoteConfigQuery.Data {
      // Starts null, so a response with no getRemoteConfig key yields Data(getRemoteConfig =
      // null).
      var _getRemoteConfig: GetRemoteConfigQuery.GetRemoteConfig? = null
      while (true) {
        // selectName returns the index of the next wanted name; any result outside the list's
        // indexes ends the loop.
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _getRemoteConfig = GetRemoteConfig.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return GetRemoteConfigQuery.Data(getRemoteConfig = _getRemoteConfig)
    }

    /**
     * Writes the field even when null, unlike the input adapters, so the output always has the
     * key.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetRemoteConfigQuery.Data) {
      writer.name("getRemoteConfig")
      GetRemoteConfig.obj().nullable().toJson(writer, customScalarAdapters, value.getRemoteConfig)
    }
  }

  object GetRemoteConfig : Adapter<GetRemoteConfigQuery.GetRemoteConfig> {
    val RESPONSE_NAMES: List<String> = listOf("displayTag", "displayTagMacro", "active")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetRemoteConfigQuery.GetRemoteConfig {
      // Each field starts null; a key read twice keeps the later value, and a missing key stays
      // null.
      var _displayTag: String? = null
      var _displayTagMacro: String? = null
      var _active: Boolean? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _displayTag = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _displayTagMacro = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> _active = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return GetRemoteConfigQuery.GetRemoteConfig(displayTag = _displayTag, displayTagMacro = _displayTagMacro, active = _active)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetRemoteConfigQuery.GetRemoteConfig) {
      writer.name("displayTag")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.displayTag)
      writer.name("displayTagMacro")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.displayTagMacro)
      writer.name("active")
      NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.active)
    }
  }
}

/**
 * Writes only a name and value, so the caller must already have opened the variables object; input
 * is always written because the query's variable is non-null.
 */
object GetRemoteConfigQuery_VariablesAdapter {
  fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetRemoteConfigQuery) {
    writer.name("input")
    RemoteConfigInput_InputAdapter.obj().toJson(writer, customScalarAdapters, value.input)
  }
}

object RemoteConfigInput_InputAdapter : Adapter<RemoteConfigInput> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RemoteConfigInput {
    throw IllegalStateException("Input type used in output position")
  }

  /**
   * uid, sdkVersion and displayTag are always written, deviceId and isManual only when Present;
   * for example, Present(false) writes "isManual":false, while Absent leaves the key out.
   */
  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RemoteConfigInput) {
    writer.name("uid")
    StringAdapter.toJson(writer, customScalarAdapters, value.uid)
    writer.name("sdkVersion")
    StringAdapter.toJson(writer, customScalarAdapters, value.sdkVersion)
    writer.name("displayTag")
    StringAdapter.toJson(writer, customScalarAdapters, value.displayTag)
    if (value.deviceId is Optional.Present) {
      writer.name("deviceId")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.deviceId)
    }
    if (value.isManual is Optional.Present) {
      writer.name("isManual")
      NullableBooleanAdapter.present().toJson(writer, customScalarAdapters, value.isManual)
    }
  }
}
