/*
 * Converts the JSON response of RequestAdQuery to and from its Kotlin model objects, with one
 * adapter object for each selection level: Data, RequestAd, and RequestAd's nested Profile, Extra
 * and CreativeSize. Reading goes top-down. Data.fromJson hands the "requestAd" value to RequestAd,
 * which passes its nested objects and the Extra list to the smaller adapters through obj(),
 * nullable() and list() wrappers. Each fromJson matches keys by their position in its
 * RESPONSE_NAMES list, and each toJson writes the same keys in that list's order. Every field
 * except RequestAd.id is nullable and stays null when its key is absent.
 */
package io.adrop.adrop_ads.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.NullableDoubleAdapter
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import io.adrop.adrop_ads.graphql.RequestAdQuery

/**
 * Holds no state, and each nested adapter is a singleton object, so the same instances serve every
 * parse and every write.
 */
public object RequestAdQuery_ResponseAdapter {
  public object Data : Adapter<RequestAdQuery.Data> {
    /**
     * The position of each name here is the number of its branch in fromJson, so "requestAd" must
     * stay at index 0.
     */
    public val RESPONSE_NAMES: List<String> = listOf(
      "requestAd",
    )

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RequestAdQuery.Data {
      var _requestAd: RequestAdQuery.RequestAd? = null

      // Keys are read one by one until selectName gives a result that no branch handles, as it
      // does at the end of the object. If a key appears twice, the later value overwrites the
      // earlier one.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj() frames the object around RequestAd.fromJson, and nullable() turns a JSON null
          // into a null requestAd instead of handing null to the object reader.
          0 -> _requestAd = RequestAd.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // If "requestAd" never appeared, Data is still built, with requestAd left null rather than
      // failing.
      return RequestAdQuery.Data(
        requestAd = _requestAd
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: RequestAdQuery.Data,
    ) {
      // Writes only the field, not the enclosing braces, so whoever calls this adapter must open
      // and close the surrounding object.
      writer.name("requestAd")
      RequestAd.obj().nullable().toJson(writer, customScalarAdapters,
          value.requestAd)
    }
  }

  public object RequestAd : Adapter<RequestAdQuery.RequestAd> {
    /**
     * Each name's index must equal its branch number in fromJson. "format" sits at index 3, so a
     * "format" key is read by branch 3 as a nullable Int. Inserting or reordering names without
     * renumbering the branches would shift values into the wrong fields.
     */
    public val RESPONSE_NAMES: List<String> = listOf(
      "id",
      "creative",
      "action",
      "format",
      "icon",
      "cover",
      "advertiser",
      "advertiserURL",
      "body",
      "headline",
      "callToAction",
      "destinationURL",
      "accountTag",
      "creativeTag",
      "profile",
      "extra",
      "asset",
      "splashCloseTime",
      "creativeSize",
      "browserTarget",
    )

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        RequestAdQuery.RequestAd {
      // Every local starts as null, so a key missing from the response leaves its field null; only
      // _id is checked later.
      var _id: String? = null
      var _creative: String? = null
      var _action: Int? = null
      var _format: Int? = null
      var _icon: String? = null
      var _cover: String? = null
      var _advertiser: String? = null
      var _advertiserURL: String? = null
      var _body: String? = null
      var _headline: String? = null
      var _callToAction: String? = null
      var _destinationURL: String? = null
      var _accountTag: String? = null
      var _creativeTag: String? = null
      var _profile: RequestAdQuery.Profile? = null
      var _extra: List<RequestAdQuery.Extra?>? = null
      var _asset: String? = null
      var _splashCloseTime: Int? = null
      var _creativeSize: RequestAdQuery.CreativeSize? = null
      var _browserTarget: Int? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // id is the only field here read with the non-null StringAdapter; every other scalar
          // goes through a Nullable adapter.
          0 -> _id = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _creative = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> _action = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          3 -> _format = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          4 -> _icon = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          5 -> _cover = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          6 -> _advertiser = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          7 -> _advertiserURL = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          8 -> _body = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          9 -> _headline = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          10 -> _callToAction = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          11 -> _destinationURL = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          12 -> _accountTag = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          13 -> _creativeTag = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          14 -> _profile = Profile.obj().nullable().fromJson(reader,
              customScalarAdapters)
          // The wrappers apply from the inside out: each element is an Extra object or null, the
          // elements form a list, and the whole list may be null. For [{"id":"a","text":"b"},
          // null] the result is a two-item list holding one Extra and one null, while a JSON null
          // gives a null list.
          15 -> _extra = Extra.obj().nullable().list().nullable().fromJson(reader,
              customScalarAdapters)
          16 -> _asset = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          17 -> _splashCloseTime = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          18 -> _creativeSize = CreativeSize.obj().nullable().fromJson(reader,
              customScalarAdapters)
          19 -> _browserTarget = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // _id!! throws NullPointerException when the response had no "id" key, so a RequestAd is
      // never built without an id. Every other field passes through exactly as it was read.
      return RequestAdQuery.RequestAd(
        id = _id!!,
        creative = _creative,
        action = _action,
        format = _format,
        icon = _icon,
        cover = _cover,
        advertiser = _advertiser,
        advertiserURL = _advertiserURL,
        body = _body,
        headline = _headline,
        callToAction = _callToAction,
        destinationURL = _destinationURL,
        accountTag = _accountTag,
        creativeTag = _creativeTag,
        profile = _profile,
        extra = _extra,
        asset = _asset,
        splashCloseTime = _splashCloseTime,
        creativeSize = _creativeSize,
        browserTarget = _browserTarget
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: RequestAdQuery.RequestAd,
    ) {
      // All twenty fields are written in RESPONSE_NAMES order, nulls included, so a value read by
      // fromJson and written back carries the same set of keys.
      writer.name("id")
      StringAdapter.toJson(writer, customScalarAdapters, value.id)

      writer.name("creative")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.creative)

      writer.name("action")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.action)

      writer.name("format")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.format)

      writer.name("icon")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.icon)

      writer.name("cover")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.cover)

      writer.name("advertiser")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.advertiser)

      writer.name("advertiserURL")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.advertiserURL)

      writer.name("body")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.body)

      writer.name("headline")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.headline)

      writer.name("callToAction")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.callToAction)

      writer.name("destinationURL")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.destinationURL)

      writer.name("accountTag")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.accountTag)

      writer.name("creativeTag")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.creativeTag)

      writer.name("profile")
      Profile.obj().nullable().toJson(writer, customScalarAdapters,
          value.profile)

      writer.name("extra")
      // Mirrors the read side: the outer nullable() writes null for a null list, and each element
      // is written either as an object or as null.
      Extra.obj().nullable().list().nullable().toJson(writer, customScalarAdapters,
          value.extra)

      writer.name("asset")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.asset)

      writer.name("splashCloseTime")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.splashCloseTime)

      writer.name("creativeSize")
      CreativeSize.obj().nullable().toJson(writer, customScalarAdapters,
          value.creativeSize)

      writer.name("browserTarget")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.browserTarget)
    }
  }

  /**
   * All three Profile fields are optional strings. A JSON null for "profile" yields a null
   * Profile, while an empty object {} yields a Profile holding three nulls.
   */
  public object Profile : Adapter<RequestAdQuery.Profile> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "displayLogo",
      "displayName",
      "link",
    )

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        RequestAdQuery.Profile {
      var _displayLogo: String? = null
      var _displayName: String? = null
      var _link: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _displayLogo = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _displayName = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> _link = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // Any of the three keys missing from the object is simply passed on as null.
      return RequestAdQuery.Profile(
        displayLogo = _displayLogo,
        displayName = _displayName,
        link = _link
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: RequestAdQuery.Profile,
    ) {
      writer.name("displayLogo")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.displayLogo)

      writer.name("displayName")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.displayName)

      writer.name("link")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.link)
    }
  }

  /**
   * Unlike RequestAd, Extra reads its id with the nullable adapter, so an entry without an id is
   * kept with id = null instead of failing.
   */
  public object Extra : Adapter<RequestAdQuery.Extra> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "id",
      "text",
    )

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        RequestAdQuery.Extra {
      var _id: String? = null
      var _text: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _id = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _text = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // No field is required here, so an empty {} inside the extra array still produces an Extra
      // with both fields null.
      return RequestAdQuery.Extra(
        id = _id,
        text = _text
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: RequestAdQuery.Extra,
    ) {
      // Writes id before text, matching the order of RESPONSE_NAMES.
      writer.name("id")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.id)

      writer.name("text")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.text)
    }
  }

  public object CreativeSize : Adapter<RequestAdQuery.CreativeSize> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "w",
      "h",
    )

    /**
     * The JSON keys "w" and "h" are read into locals named _width and _height, then passed to the
     * constructor as w and h.
     */
    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        RequestAdQuery.CreativeSize {
      var _width: Double? = null
      var _height: Double? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // Both dimensions are read as Doubles, so a whole-number size such as 320 becomes 320.0
          // in the model.
          0 -> _width = NullableDoubleAdapter.fromJson(reader, customScalarAdapters)
          1 -> _height = NullableDoubleAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return RequestAdQuery.CreativeSize(
        w = _width,
        h = _height
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: RequestAdQuery.CreativeSize,
    ) {
      // Writes w before h, matching the order of RESPONSE_NAMES. A null dimension is written as a
      // JSON null rather than being left out.
      writer.name("w")
      NullableDoubleAdapter.toJson(writer, customScalarAdapters, value.w)

      writer.name("h")
      NullableDoubleAdapter.toJson(writer, customScalarAdapters, value.h)
    }
  }
}
