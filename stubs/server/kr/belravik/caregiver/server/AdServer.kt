/*
 * handle reads the JSON body, logs each operation in received, and picks an answer by
 * operationName: 200 with data, or 400 with errors for a name it does not know. Answers are built
 * each time from the fixed INVENTORY, matched by unit; an Ad's txId joins unit and n, so ad 1 of
 * UNIT_BOTTOM is caregiver_popup_bottom:tx1_creative1, and its format defaults to 5 for bottom ads
 * and 6 otherwise. Media links are built on the live port, so they hold only while this server
 * runs. stop shuts the server and clears adrop.endpoint, and active is read afresh on each
 * GetRemoteConfig.
 */
package kr.belravik.caregiver.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO

/**
 * Stand-in for the ad service the vendored ad SDK (io.adrop) talks to: an HTTP server on 127.0.0.1
 * that answers the GraphQL operations the SDK posts (operationName, variables, query).
 * RequestAds answers the requested unit's ads from its own small inventory ([] for a unit it has
 * none for), RequestAd the unit's first ad (null for none), GetRemoteConfig answers its display tag (when the SDK's hash differs) and its active
 * flag, and Invoke records the event and answers "ok". Under /media/ it serves the media its ads
 * name. start() points the SDK at it through the system property adrop.endpoint.
 */
class AdServer private constructor(private val server: HttpServer) {
    /** Every operation received: operationName and variables. */
    val received = CopyOnWriteArrayList<JSONObject>()

    /** Invoke events received, as "action message". */
    val events = CopyOnWriteArrayList<String>()

    @Volatile
    var active = true

    val displayTag = "<!DOCTYPE html><html><head><meta charset='utf-8'></head><body style='margin:0'><%= data.markup %></body></html>"

    val url: String
        get() = "http://127.0.0.1:${server.address.port}/graphql"

    fun stop() {
        server.stop(0)
        System.clearProperty("adrop.endpoint")
    }

    private fun handle(exchange: HttpExchange) {
        val body = JSONObject(exchange.requestBody.bufferedReader().readText())
        val name = body.optString("operationName")
        val variables = body.optJSONObject("variables") ?: JSONObject()
        received += JSONObject().put("operationName", name).put("variables", variables)
        val data = when (name) {
            "RequestAds" -> JSONObject().put("requestAds", requestAds(variables.getJSONObject("input").optString("unit")))
            "RequestAd" -> JSONObject().put("requestAd", requestAd(variables.getJSONObject("input").optString("unit")))
            "GetRemoteConfig" -> JSONObject().put("getRemoteConfig", remoteConfig(variables.getJSONObject("input")))
            "Invoke" -> {
                val invocation = variables.optJSONObject("invocation")
                events += "${invocation?.optString("action")} ${invocation?.optString("message")}"
                JSONObject().put("invoke", JSONObject().put("message", "ok"))
            }
            else -> null
        }
        val answer = if (data != null) JSONObject().put("data", data)
        else JSONObject().put("errors", JSONArray().put(JSONObject().put("message", "Unknown operation $name")))
        val bytes = answer.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (data != null) 200 else 400, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun remoteConfig(input: JSONObject): JSONObject {
        val changed = input.optString("displayTag") != sha256Hex(displayTag)
        return JSONObject()
            .put("displayTag", if (changed) displayTag else JSONObject.NULL)
            .put("displayTagMacro", "<%= data.markup %>")
            .put("active", active)
    }

    /** The unit's first ad in RequestAd's fields and order, or null when the unit has none. */
    private fun requestAd(unit: String): Any = INVENTORY.firstOrNull { it.unit == unit }?.let { ad ->
        JSONObject()
            .put("id", ad.txId).put("creative", ad.html).put("action", JSONObject.NULL).put("format", ad.format)
            .put("icon", JSONObject.NULL).put("cover", JSONObject.NULL).put("advertiser", JSONObject.NULL)
            .put("advertiserURL", JSONObject.NULL).put("body", JSONObject.NULL).put("headline", ad.title)
            .put("callToAction", "").put("destinationURL", ad.destination).put("accountTag", JSONObject.NULL)
            .put("creativeTag", JSONObject.NULL).put("profile", JSONObject.NULL).put("extra", JSONObject.NULL)
            .put("asset", ad.asset?.let { "$base/media/$it" } ?: JSONObject.NULL).put("splashCloseTime", JSONObject.NULL)
            .put("creativeSize", JSONObject().put("w", 360).put("h", 640)).put("browserTarget", ad.browserTarget)
    } ?: JSONObject.NULL

    private val base: String
        get() = "http://127.0.0.1:${server.address.port}"

    private fun media(exchange: HttpExchange) {
        val name = exchange.requestURI.path.substringAfterLast('/')
        val (type, bytes) = MEDIA[name]?.invoke() ?: ("text/plain" to "no such media".toByteArray())
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(if (name in MEDIA) 200 else 404, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun requestAds(unit: String): JSONArray {
        val ads = JSONArray()
        INVENTORY.filter { it.unit == unit }.forEach { ad ->
            ads.put(JSONObject()
                .put("id", ad.txId)
                .put("format", ad.format)
                .put("creative", if (ad.format == SPLASH) "$base/media/${ad.asset}" else ad.html)
                .put("callToAction", "")
                .put("destinationURL", ad.destination)
                .put("creativeSize", JSONObject().put("w", 360).put("h", if (ad.bottom) 240 else 360))
                .put("campaignStartTime", ad.campaignTime?.first ?: JSONObject.NULL)
                .put("campaignEndTime", ad.campaignTime?.last ?: JSONObject.NULL)
                .put("splashCloseTime", JSONObject.NULL)
                .put("popupOptions", JSONObject()
                    .put("type", if (ad.bottom) 0 else 1)
                    .put("closeButtonPosition", ad.closePosition)
                    .put("useHideForToday", true)
                    .put("useHideThisAdForToday", ad.hideThisAd)
                    .put("useDimTapToClose", true)
                    .put("backgroundDimOpacity", 60))
                .put("cpId", ad.campaign)
                .put("browserTarget", ad.browserTarget))
        }
        return ads
    }

    private class Ad(
        val unit: String, val n: Int, val title: String, val colour: String, val destination: String,
        val bottom: Boolean, val closePosition: Int, val hideThisAd: Boolean, val campaign: String, val browserTarget: Int,
        val format: Int = if (bottom) 5 else 6, val asset: String? = null, val script: String = "",
        val campaignTime: LongRange? = null,
    ) {
        val txId get() = "$unit:tx${n}_creative$n"

        /** The creative page: the ad's title on its colour, with the ad's own script. */
        val html get() = "<!DOCTYPE html><html><head><meta name='viewport' content='width=device-width'></head>" +
            "<body style='margin:0;background:$colour;color:#FFFFFF'><h1>$title</h1>$script</body></html>"
    }

    companion object {
        /** A bottom-sheet unit with one ad that opens in the browser. */
        const val UNIT_BOTTOM = "caregiver_popup_bottom"

        /** A centred unit with two ads of two campaigns, close inside top-right, opened in-app. */
        const val UNIT_CENTER = "caregiver_popup_center"

        /** The main screen's centred unit (MainActivity.POPUP_AD_UNIT_ID), one ad opened in-app. */
        const val UNIT_MAIN = "caregiver_main_popup"

        /** An interstitial unit: one HTML ad whose page asks for a click (with its URL) and a close. */
        const val UNIT_INTERSTITIAL = "caregiver_interstitial"

        /** The splash screen's unit (adrop_splash_ad_unit_id): one image ad, its campaign running from 2026 to 2100. */
        const val UNIT_SPLASH = "caregiver_splash"

        /** The format number of a splash ad: its creative is the URL of its image under /media/. */
        private const val SPLASH = 4

        /** A rewarded unit: an HLS video and a page that asks for the reward in the video's last second. */
        const val UNIT_REWARDED = "caregiver_rewarded"

        private val INVENTORY = listOf(
            Ad(UNIT_BOTTOM, 1, "케어기버 소식", "#BC8877", "https://example.org/news", true, 0, false, "campaign1", 0),
            Ad(UNIT_CENTER, 2, "이번 주 혜택", "#5B6C8F", "https://example.org/benefit", false, 3, true, "campaign2", 1),
            Ad(UNIT_CENTER, 3, "새 기능 안내", "#3E7D5A", "https://example.org/feature", false, 3, true, "campaign3", 1),
            Ad(UNIT_MAIN, 4, "케어기버 시작하기", "#6A4C93", "https://example.org/start", false, 3, false, "campaign4", 1),
            Ad(UNIT_INTERSTITIAL, 5, "케어기버 안내", "#2F6690", "https://example.org/guide", false, 0, false, "campaign5", 0,
                format = 2, script = "<button onclick=\"Android.click('https://example.org/guide')\">자세히 보기</button>" +
                    "<button onclick='Android.close()'>닫기</button>"),
            Ad(UNIT_SPLASH, 7, "케어기버 스플래시", "#3E7D5A", "https://example.org/splash", false, 0, false, "campaign7", 0,
                format = SPLASH, asset = "splash.png", campaignTime = 1_767_225_600_000L..4_102_444_800_000L),
            Ad(UNIT_REWARDED, 6, "끝까지 보면 포인트 100", "#00000000", "https://example.org/reward", false, 0, false, "campaign6", 0,
                format = 3, asset = "rewarded.m3u8", script = "<p id='left'></p>" +
                    "<button onclick='AdropRewardedAd.requestMute(true)'>음소거</button>" +
                    "<button onclick='AdropRewardedAd.requestClick(\"https://example.org/reward\")'>자세히</button>" +
                    "<button onclick='AdropRewardedAd.requestClose()'>닫기</button>" +
                    "<script>var asked = false; function updateRemainTime(s) { document.getElementById('left').textContent = s;" +
                    " if (s <= 1 && !asked) { asked = true; AdropRewardedAd.requestReward(1, 100) } }</script>"),
        )

        /** Media served under /media/, by file name: content type and bytes. */
        private val MEDIA = mapOf<String, () -> Pair<String, ByteArray>>(
            "splash.png" to { "image/png" to png(320, 240, 0x3E7D5A) },
            // The rewarded video: a 2-second HLS stream whose one segment is timed text (WebVTT).
            "rewarded.m3u8" to { "application/vnd.apple.mpegurl" to ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n" +
                "#EXT-X-PLAYLIST-TYPE:VOD\n#EXTINF:2.0,\nrewarded.vtt\n#EXT-X-ENDLIST\n").toByteArray() },
            "rewarded.vtt" to { "text/vtt" to "WEBVTT\n\n00:00.000 --> 00:02.000\n끝까지 보면 포인트 100\n".toByteArray() },
        )

        /** A PNG of one solid colour. */
        private fun png(width: Int, height: Int, rgb: Int): ByteArray {
            val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
            image.setRGB(0, 0, width, height, IntArray(width * height) { rgb }, 0, width)
            return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        }

        private fun sha256Hex(text: String): String =
            MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

        /** Starts on a free port and sets adrop.endpoint to it. */
        fun start(): AdServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            val server = AdServer(http)
            http.createContext("/graphql") { server.handle(it) }
            http.createContext("/media/") { server.media(it) }
            http.start()
            System.setProperty("adrop.endpoint", server.url)
            return server
        }
    }
}
