/*
 * Public handle for one native ad. It builds an AdropNativeHost web view that keeps only a weak
 * reference back to this object, and it forwards load and destroy to that host. Most getters read
 * fields of the host's stored ad, and they fall back to an empty string, an empty JSON object or a
 * zero size when no ad is stored, so they can be called before loading or after destroy.
 */
package io.adrop.ads.nativeAd

import android.content.Context
import io.adrop.ads.model.CreativeSize
import org.json.JSONException
import org.json.JSONObject

class AdropNativeAd @JvmOverloads constructor(
    context: Context,
    private val unitId: String,
    @JvmField internal val contextId: String? = null,
) {

    /**
     * The host receives this instance but keeps only a weak reference, so the host does not keep
     * this object alive.
     */
    private val host: AdropNativeHost = AdropNativeHost(context, this)

    fun load() {
        host.load()
    }

    fun destroy() {
        // The listener is cleared before the host is torn down, so any callback already queued on
        // the executor finds no listener to call.
        listener = null
        host.destroy()
    }

    val creativeSize: CreativeSize
        get() = host.creativeSize

    var listener: AdropNativeAdListener? = null

    fun getUnitId(): String {
        return unitId
    }

    @Throws(JSONException::class)
    fun getExtra(): JSONObject {
        val json = JSONObject()
        // Each extra becomes one key/value pair, and a null id or text is stored as an empty
        // string. Extras with null ids therefore share the empty key, and the last one wins.
        host.ad?.extra?.forEach {
            json.put(it?.id ?: "", it?.text ?: "")
        }
        return json
    }

    fun getCreativeId(): String {
        return host.creativeId
    }

    fun getProfile(): AdropNativeAdProfile {
        val displayName = host.ad?.profile?.displayName ?: ""
        val displayLogo = host.ad?.profile?.displayLogo ?: ""
        val link = host.ad?.profile?.link ?: ""
        return AdropNativeAdProfile(
            displayLogo = displayLogo,
            displayName = displayName,
            link = link
        )
    }

    fun getCreative(): String {
        return host.ad?.creative ?: ""
    }
    fun getCover(): String {
        return host.ad?.cover ?: ""
    }
    fun getHeadline(): String {
        return host.ad?.headline ?: ""
    }
    fun getBody(): String {
        return host.ad?.body ?: ""
    }
    fun getAdvertiser(): String {
        return host.ad?.advertiser ?: ""
    }
    fun getAdvertiserURL(): String {
        return host.ad?.advertiserURL ?: ""
    }
    fun getIcon(): String {
        return host.ad?.icon ?: ""
    }
    fun getAsset(): String {
        return host.ad?.asset ?: ""
    }
    fun getCallToAction(): String {
        return host.ad?.callToAction ?: ""
    }
    fun getDestinationURL(): String {
        return host.ad?.destinationURL ?: ""
    }
    fun isLoaded(): Boolean {
        // Loaded means the host holds an ad with a non-empty id, so a stored ad with an empty id
        // still counts as not loaded.
        return !host.ad?.id.isNullOrEmpty()
    }
    fun isDestroyed(): Boolean { return host.isDestroyed() }

    fun getAccountTag(): JSONObject {
        // A missing tag is parsed as "{}" and malformed JSON yields an empty object, so callers
        // never see a parse exception.
        return try {
            JSONObject(
                host.ad?.accountTag ?: "{}"
            )
        } catch (e: Exception) {
            JSONObject()
        }
    }

    fun getCreativeTag(): JSONObject {
        return try {
            JSONObject(
                host.ad?.creativeTag ?: "{}"
            )
        } catch (e: Exception) {
            JSONObject()
        }
    }

    /**
     * Read by the host's click checks: when this is true, both canEntireClick and canClick return
     * false.
     */
    var useCustomClick = false
}
