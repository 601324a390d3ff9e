/*
 * Reads the ad list response into RequestAdsQuery's data classes and writes them back out. Data
 * reads the requestAds array, whose elements go to RequestAd, which hands creativeSize and
 * popupOptions to CreativeSize and PopupOptions. Every reader loops over selectName against its
 * RESPONSE_NAMES, fills locals that start null, and builds its data class once no wanted name
 * remains. Every writer emits all fields, nulls included, in RESPONSE_NAMES order.
 */
package io.adrop.adrop_ads.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.NullableDoubleAdapter
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import io.adrop.adrop_ads.graphql.RequestAdsQuery

object RequestAdsQuery_ResponseAdapter {
  object Data : Adapter<RequestAdsQuery.Data> {
    val RESPONSE_NAMES: List<String> = listOf("requestAds")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RequestAdsQuery.Data {
      // Starts null, so a missing requestAds key gives Data(requestAds = null), as does a JSON
      // null.
      var _requestAds: List<RequestAdsQuery.RequestAd>? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // nullable() sits outside list(), so only the array as a whole may be null; each element
          // is read as an object by RequestAd with no null case.
          0 -> _requestAds = RequestAd.obj().list().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return RequestAdsQuery.Data(requestAds = _requestAds)
    }

    /**
     * requestAds is always written: null becomes JSON null, otherwise an array of ad objects.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RequestAdsQuery.Data) {
      writer.name("requestAds")
      RequestAd.obj().list().nullable().toJson(writer, customScalarAdapters, value.requestAds)
    }
  }

  /**
   * Each element of requestAds passes through this adapter inside obj(), which handles the braces.
   */
  object RequestAd : Adapter<RequestAdsQuery.RequestAd> {
    /**
     * Each name's index is the number its when branch matches, for example "creativeSize" is 5 and
     * "browserTarget" is 11; inserting a name shifts every later branch.
     */
    val RESPONSE_NAMES: List<String> = listOf("id", "format", "creative", "callToAction",
        "destinationURL", "creativeSize", "campaignStartTime", "campaignEndTime", "splashCloseTime",
        "popupOptions", "cpId", "browserTarget")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RequestAdsQuery.RequestAd {
      // id is the one required field, so only it is checked after the loop; every other local may
      // stay null.
      var _id: String? = null
      var _format: Int? = null
      var _creative: String? = null
      var _callToAction: String? = null
      var _destinationURL: String? = null
      var _creativeSize: RequestAdsQuery.CreativeSize? = null
      var _campaignStartTime: Any? = null
      var _campaignEndTime: Any? = null
      var _splashCloseTime: Int? = null
      var _popupOptions: RequestAdsQuery.PopupOptions? = null
      var _cpId: String? = null
      var _browserTarget: Int? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // id uses the non-null StringAdapter, matching the notNull GraphQLID in the selections.
          0 -> _id = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _format = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          2 -> _creative = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          3 -> _callToAction = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          4 -> _destinationURL = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          // A JSON null gives a null creativeSize; an object is read field by field by
          // CreativeSize.
          5 -> _creativeSize = CreativeSize.obj().nullable().fromJson(reader, customScalarAdapters)
          // The timestamps arrive untyped; their runtime type depends on the JSON token, so
          // callers must convert them.
          6 -> _campaignStartTime = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          7 -> _campaignEndTime = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          8 -> _splashCloseTime = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          9 -> _popupOptions = PopupOptions.obj().nullable().fromJson(reader, customScalarAdapters)
          10 -> _cpId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          11 -> _browserTarget = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Example: {"id":"a1","format":2} yields RequestAd(id = "a1", format = 2) with every other
      // field null, while {"format":2} throws "Missing field 'id'".
      return RequestAdsQuery.RequestAd(
        id = _id ?: throw IllegalStateException("Missing field 'id'"),
        format = _format,
        creative = _creative,
        callToAction = _callToAction,
        destinationURL = _destinationURL,
        creativeSize = _creativeSize,
        campaignStartTime = _campaignStartTime,
        campaignEndTime = _campaignEndTime,
        splashCloseTime = _splashCloseTime,
        popupOptions = _popupOptions,
        cpId = _cpId,
        browserTarget = _browserTarget,
      )
    }

    /**
     * Writes all twelve fields in RESPONSE_NAMES order, null ones as JSON null, so a written ad
     * always carries every key.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RequestAdsQuery.RequestAd) {
      writer.name("id")
      StringAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("format")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.format)
      writer.name("creative")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.creative)
      writer.name("callToAction")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.callToAction)
      writer.name("destinationURL")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.destinationURL)
      writer.name("creativeSize")
      CreativeSize.obj().nullable().toJson(writer, customScalarAdapters, value.creativeSize)
      writer.name("campaignStartTime")
      NullableAnyAdapter.toJson(writer, customScalarAdapters, value.campaignStartTime)
      writer.name("campaignEndTime")
      NullableAnyAdapter.toJson(writer, customScalarAdapters, value.campaignEndTime)
      writer.name("splashCloseTime")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.splashCloseTime)
      writer.name("popupOptions")
      PopupOptions.obj().nullable().toJson(writer, customScalarAdapters, value.popupOptions)
      writer.name("cpId")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.cpId)
      writer.name("browserTarget")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.browserTarget)
    }
  }

  /**
   * Reads the w and h keys of an ad's size; neither key is required.
   */
  object CreativeSize : Adapter<RequestAdsQuery.CreativeSize> {
    val RESPONSE_NAMES: List<String> = listOf("w", "h")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RequestAdsQuery.CreativeSize {
      // Sizes are read as doubles, so an integer like 320 in the JSON becomes 320.0.
      var _w: Double? = null
      var _h: Double? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _w = NullableDoubleAdapter.fromJson(reader, customScalarAdapters)
          1 -> _h = NullableDoubleAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // A missing w or h stays null, so a CreativeSize may carry just one of them.
      return RequestAdsQuery.CreativeSize(w = _w, h = _h)
    }

    /**
     * Writes w then h, each even when null.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RequestAdsQuery.CreativeSize) {
      writer.name("w")
      NullableDoubleAdapter.toJson(writer, customScalarAdapters, value.w)
      writer.name("h")
      NullableDoubleAdapter.toJson(writer, customScalarAdapters, value.h)
    }
  }

  object PopupOptions : Adapter<RequestAdsQuery.PopupOptions> {
    /**
     * Index order again drives the when branches: type is 0 and backgroundDimOpacity is 5.
     */
    val RESPONSE_NAMES: List<String> = listOf("type", "closeButtonPosition", "useHideForToday",
        "useHideThisAdForToday", "useDimTapToClose", "backgroundDimOpacity")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RequestAdsQuery.PopupOptions {
      // All six options are nullable; an empty popupOptions object {} yields a PopupOptions with
      // every field null.
      var _type: Int? = null
      var _closeButtonPosition: Int? = null
      var _useHideForToday: Boolean? = null
      var _useHideThisAdForToday: Boolean? = null
      var _useDimTapToClose: Boolean? = null
      var _backgroundDimOpacity: Int? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _type = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          1 -> _closeButtonPosition = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          // The three flags are Booleans but may be null, so a missing flag is distinct from
          // false.
          2 -> _useHideForToday = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
          3 -> _useHideThisAdForToday = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
          4 -> _useDimTapToClose = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
          // backgroundDimOpacity is read as an Int like the other numeric options here, not as a
          // Double as in CreativeSize.
          5 -> _backgroundDimOpacity = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return RequestAdsQuery.PopupOptions(
        type = _type,
        closeButtonPosition = _closeButtonPosition,
        useHideForToday = _useHideForToday,
        useHideThisAdForToday = _useHideThisAdForToday,
        useDimTapToClose = _useDimTapToClose,
        backgroundDimOpacity = _backgroundDimOpacity,
      )
    }

    /**
     * Writes all six options in RESPONSE_NAMES order, nulls included.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RequestAdsQuery.PopupOptions) {
      writer.name("type")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.type)
      writer.name("closeButtonPosition")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.closeButtonPosition)
      writer.name("useHideForToday")
      NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.useHideForToday)
      writer.name("useHideThisAdForToday")
      NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.useHideThisAdForToday)
      writer.name("useDimTapToClose")
      NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.useDimTapToClose)
      writer.name("backgroundDimOpacity")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.backgroundDimOpacity)
    }
  }
}
