/*
 * Writes the query's input under "input" through AdRequest_InputAdapter wrapped in obj(); only the
 * name and value are written, so the caller opens the variables object.
 */
package io.adrop.adrop_ads.graphql.adapter

import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import io.adrop.adrop_ads.graphql.RequestAdQuery

object RequestAdQuery_VariablesAdapter {
  fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RequestAdQuery) {
    writer.name("input")
    AdRequest_InputAdapter.obj().toJson(writer, customScalarAdapters, value.input)
  }
}
