/*
 * Writes an ad request as a GraphQL input object for the ad queries' variables; nothing here reads
 * JSON back, since every fromJson throws. AdRequest_InputAdapter handles the top level and hands
 * size and loc to AdSize_InputAdapter and Location_InputAdapter, which share the private
 * writeDoubles helper. Wrapped in obj(), each adapter writes only names and values, while obj()
 * supplies the braces.
 */
package io.adrop.adrop_ads.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.present
import io.adrop.adrop_ads.graphql.type.AdRequest
import io.adrop.adrop_ads.graphql.type.AdSize
import io.adrop.adrop_ads.graphql.type.Location

/**
 * Writes only the fields that are Optional.Present; uid is always written.
 */
object AdRequest_InputAdapter : Adapter<AdRequest> {
  /**
   * Input types only travel to the server, so any attempt to read one from a response always fails
   * with this exception.
   */
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AdRequest {
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AdRequest) {
    writer.name("uid")
    StringAdapter.toJson(writer, customScalarAdapters, value.uid)
    // The pairs fix the output order of these eight strings after uid; a string field left out of
    // this list is never written.
    val strings = listOf(
      "unit" to value.unit, "pf" to value.pf, "lcl" to value.lcl, "tz" to value.tz,
      "model" to value.model, "osv" to value.osv, "sdkv" to value.sdkv, "appv" to value.appv,
    )
    strings.forEach { (name, field) -> writeString(writer, customScalarAdapters, name, field) }
    if (value.size is Optional.Present) {
      writer.name("size")
      // present() unwraps the Optional and nullable() turns Present(null) into a JSON null, so a
      // present size is either an object or null.
      AdSize_InputAdapter.obj().nullable().present().toJson(writer, customScalarAdapters, value.size)
    }
    if (value.loc is Optional.Present) {
      writer.name("loc")
      Location_InputAdapter.obj().nullable().present().toJson(writer, customScalarAdapters, value.loc)
    }
    if (value.portrait is Optional.Present) {
      writer.name("portrait")
      NullableBooleanAdapter.present().toJson(writer, customScalarAdapters, value.portrait)
    }
    if (value.reqAt is Optional.Present) {
      writer.name("reqAt")
      // reqAt holds an untyped value, so its runtime type decides how NullableAnyAdapter writes
      // it.
      NullableAnyAdapter.present().toJson(writer, customScalarAdapters, value.reqAt)
    }
    // channel, adId, contextId and from follow the same Present-only rule as the list above, only
    // written after reqAt.
    writeString(writer, customScalarAdapters, "channel", value.channel)
    writeString(writer, customScalarAdapters, "adId", value.adId)
    writeString(writer, customScalarAdapters, "contextId", value.contextId)
    writeString(writer, customScalarAdapters, "from", value.from)
  }

  /**
   * Example: Absent writes nothing, Present(null) writes "name":null, and Present("ko") writes
   * "name":"ko".
   */
  private fun writeString(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, name: String, field: Optional<String?>) {
    if (field is Optional.Present) {
      writer.name(name)
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, field)
    }
  }
}

/**
 * Writes width then height, each only when Present; a fully Absent AdSize becomes an empty object
 * {}.
 */
object AdSize_InputAdapter : Adapter<AdSize> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AdSize {
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AdSize) {
    writeDoubles(writer, customScalarAdapters, "width" to value.width, "height" to value.height)
  }
}

object Location_InputAdapter : Adapter<Location> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Location {
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Location) {
    writeDoubles(writer, customScalarAdapters, "lat" to value.lat, "lng" to value.lng)
  }
}

/**
 * vararg keeps the call's order, so fields are written as listed; a Present(null) value still
 * writes its name with a JSON null.
 */
private fun writeDoubles(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, vararg fields: Pair<String, Optional<Double?>>) {
  fields.forEach { (name, field) ->
    if (field is Optional.Present) {
      writer.name(name)
      com.apollographql.apollo3.api.NullableDoubleAdapter.present().toJson(writer, customScalarAdapters, field)
    }
  }
}
