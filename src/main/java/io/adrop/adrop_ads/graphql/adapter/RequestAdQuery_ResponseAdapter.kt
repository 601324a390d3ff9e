package io.adrop.adrop_ads.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.Adapters
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import io.adrop.adrop_ads.graphql.RequestAdQuery

/**
 * Each nested object converts one level of the ad response between JSON and the matching
 * RequestAdQuery type.
 */
public object RequestAdQuery_ResponseAdapter {
  public object Data : Adapter<RequestAdQuery.Data> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "requestAd",
    )

    /**
     * The reader must already be inside the response object when this is called. The loop stops at
     * the first index outside the single known name.
     */
    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RequestAdQuery.Data {
      var _requestAd: RequestAdQuery.RequestAd? = null

      while (true) {
        // Any result other than 0 ends the loop, and an empty object gives a Data whose requestAd
        // is null.
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _requestAd = Adapters._nullable(Adapters._obj(RequestAd)).fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return RequestAdQuery.Data(
        requestAd = _requestAd
      )
    }

    /**
     * "requestAd" is always written, as null when value.requestAd is null.
     */
    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: RequestAdQuery.Data,
    ) {
      writer.name("requestAd")
      Adapters._nullable(Adapters._obj(RequestAd)).toJson(writer, customScalarAdapters,
          value.requestAd)
    }
  }

  public object RequestAd : Adapter<RequestAdQuery.RequestAd> {
    /**
     * The order of this list fixes the branch indexes in fromJson below. toJson writes the same
     * keys in the same order.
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
      // All locals start null, so an empty object leaves each optional field null.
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
        // selectName returns the index of the matched key in RESPONSE_NAMES, so each branch number
        // must match the list position. Reordering or inserting a name without renumbering the
        // branches stores values in the wrong fields.
        when (reader.selectName(RESPONSE_NAMES)) {
          // A key seen twice keeps the last value, because each branch simply reassigns its local.
          0 -> _id = Adapters.StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _creative = Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> _action = Adapters.NullableIntAdapter.fromJson(reader, customScalarAdapters)
          3 -> _format = Adapters.NullableIntAdapter.fromJson(reader, customScalarAdapters)
          4 -> _icon = Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)
          5 -> _cover = Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)
          6 -> _advertiser = Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)
          7 -> _advertiserURL = Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)
          8 -> _body = Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)
          9 -> _headline = Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)
          10 -> _callToAction = Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)
          11 -> _destinationURL = Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)
          12 -> _accountTag = Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)
          13 -> _creativeTag = Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)
          // A missing or null "profile" leaves profile null. When present, the object is read
          // field by field by the Profile adapter.
          14 -> _profile = Adapters._nullable(Adapters._obj(Profile)).fromJson(reader,
              customScalarAdapters)
          // Both the list and each of its elements may be null. For example, [null, {"id":"a"}]
          // yields a two-element list whose first entry is null.
          15 -> _extra = Adapters._nullable(Adapters._list(Adapters._nullable(Adapters._obj(Extra)))).fromJson(reader,
              customScalarAdapters)
          16 -> _asset = Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)
          17 -> _splashCloseTime = Adapters.NullableIntAdapter.fromJson(reader, customScalarAdapters)
          18 -> _creativeSize = Adapters._nullable(Adapters._obj(CreativeSize)).fromJson(reader,
              customScalarAdapters)
          19 -> _browserTarget = Adapters.NullableIntAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // "id" is the only required field. If the key never appears, the `!!` throws
      // NullPointerException. Every other absent key stays null.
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

    /**
     * Every field is written, and a null value is emitted as an explicit JSON null rather than
     * being omitted. Reading this output back with fromJson restores the same values.
     */
    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: RequestAdQuery.RequestAd,
    ) {
      // This method writes only names and values. Opening and closing the surrounding object is
      // left to the caller, which here is the _obj wrapper used by Data and by the parent fields.
      writer.name("id")
      Adapters.StringAdapter.toJson(writer, customScalarAdapters, value.id)

      writer.name("creative")
      Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.creative)

      writer.name("action")
      Adapters.NullableIntAdapter.toJson(writer, customScalarAdapters, value.action)

      writer.name("format")
      Adapters.NullableIntAdapter.toJson(writer, customScalarAdapters, value.format)

      writer.name("icon")
      Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.icon)

      writer.name("cover")
      Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.cover)

      writer.name("advertiser")
      Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.advertiser)

      writer.name("advertiserURL")
      Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.advertiserURL)

      writer.name("body")
      Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.body)

      writer.name("headline")
      Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.headline)

      writer.name("callToAction")
      Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.callToAction)

      writer.name("destinationURL")
      Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.destinationURL)

      writer.name("accountTag")
      Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.accountTag)

      writer.name("creativeTag")
      Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.creativeTag)

      writer.name("profile")
      Adapters._nullable(Adapters._obj(Profile)).toJson(writer, customScalarAdapters,
          value.profile)

      writer.name("extra")
      Adapters._nullable(Adapters._list(Adapters._nullable(Adapters._obj(Extra)))).toJson(writer, customScalarAdapters,
          value.extra)

      writer.name("asset")
      Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.asset)

      writer.name("splashCloseTime")
      Adapters.NullableIntAdapter.toJson(writer, customScalarAdapters, value.splashCloseTime)

      writer.name("creativeSize")
      Adapters._nullable(Adapters._obj(CreativeSize)).toJson(writer, customScalarAdapters,
          value.creativeSize)

      writer.name("browserTarget")
      Adapters.NullableIntAdapter.toJson(writer, customScalarAdapters, value.browserTarget)
    }
  }

  /**
   * All three profile fields are optional, so any subset of keys, or none, is accepted.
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
          0 -> _displayLogo = Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _displayName = Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> _link = Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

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
      Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.displayLogo)

      writer.name("displayName")
      Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.displayName)

      writer.name("link")
      Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.link)
    }
  }

  /**
   * Unlike the ad's own "id", the "id" of an extra is nullable and does not cause a throw when it
   * is absent.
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
          0 -> _id = Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _text = Adapters.NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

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
      writer.name("id")
      Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.id)

      writer.name("text")
      Adapters.NullableStringAdapter.toJson(writer, customScalarAdapters, value.text)
    }
  }

  public object CreativeSize : Adapter<RequestAdQuery.CreativeSize> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "w",
      "h",
    )

    /**
     * The JSON keys are "w" and "h", but the locals are named _width and _height. Integer JSON
     * numbers come back as Double here, so {"w":320,"h":50} gives w = 320.0 and h = 50.0.
     */
    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        RequestAdQuery.CreativeSize {
      var _width: Double? = null
      var _height: Double? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _width = Adapters.NullableDoubleAdapter.fromJson(reader, customScalarAdapters)
          1 -> _height = Adapters.NullableDoubleAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return RequestAdQuery.CreativeSize(
        w = _width,
        h = _height
      )
    }

    /**
     * Keys are written as "w" and "h" to match RESPONSE_NAMES, so the output round-trips through
     * fromJson.
     */
    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: RequestAdQuery.CreativeSize,
    ) {
      writer.name("w")
      Adapters.NullableDoubleAdapter.toJson(writer, customScalarAdapters, value.w)

      writer.name("h")
      Adapters.NullableDoubleAdapter.toJson(writer, customScalarAdapters, value.h)
    }
  }
}
