/*
 * start binds on a free port and publishes caregiver.api.base; all state lives in users, devices
 * and deviceLogs, which stop does not clear. handle splits the raw path, decodes each segment and
 * hands it to route, and a null answer becomes a 404. route answers the open paths (init, device
 * uuid, version) first, then gives 401 to an AUTHORIZED path whose Authorization matches no user,
 * so the user!! uses below it hold. A user exists only after a social sign-up post, which reuses
 * the entry for a known social id or else adds one with the highest id plus one, so the first is
 * 1.
 */
package kr.belravik.caregiver.server

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyPairGenerator
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kr.belravik.caregiver.utils.AES256Chiper

/**
 * Stands in for the app's REST API server: every v2/... endpoint RetrofitService.java calls, on
 * 127.0.0.1. Answers are CommonVO-shaped JSON ({code, data, message}) with HTTP 200; the body code
 * carries the result (401 unknown Authorization, 400 unreadable request). Unknown paths get 404.
 */
class ApiServer {

    class User(val id: Int, val socialId: String, val signupType: String, val name: String = "", val email: String = "") {
        /** Sent back as the Authorization header; "Bearer " plus a token, as Utils.encrptionPrefix reads it. */
        val authorization = "Bearer " + UUID.randomUUID().toString().replace("-", "")
        val rsaPublicKey: String by lazy {
            val generator = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }
            Base64.getEncoder().encodeToString(generator.generateKeyPair().public.encoded)
        }
        @Volatile var pushToken: String? = null
        @Volatile var deviceUUID: String? = null
        /** Uploaded multipart parts by part name, e.g. identification_front. */
        val uploads = ConcurrentHashMap<String, ByteArray>()
    }

    /** The app's registered key hash and signature (without line breaks), answered by v2/caregiver/init. */
    @Volatile var keyHash = ""
    @Volatile var signature = ""
    /** Answered by the version check (null: left out); the default is this build's version, so no update is offered. */
    @Volatile var lastVersion: String? = "1.13.36"
    @Volatile var updateFlag = false

    val users = CopyOnWriteArrayList<User>()
    /** Device ids from v2/common/device/uuid, decoded. */
    val devices = CopyOnWriteArrayList<String>()
    /** v2/common/device-log uploads: the "id" part and the "log" file's text. */
    val deviceLogs = CopyOnWriteArrayList<Pair<String, String>>()

    private lateinit var http: HttpServer

    fun start(): ApiServer {
        http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/") { handle(it) }
        http.start()
        System.setProperty("caregiver.api.base", "http://127.0.0.1:${http.address.port}/")
        return this
    }

    fun stop() = http.stop(0)

    private fun handle(ex: HttpExchange) {
        // Split before decoding: a Base64 path id may hold an encoded "/". "+" stays literal.
        val seg = ex.requestURI.rawPath.trim('/').split('/').map { URLDecoder.decode(it.replace("+", "%2B"), "UTF-8") }
        val answer = try { route(ex, seg, ex.requestBody.readBytes()) } catch (e: Exception) { vo(400, message = "bad request: ${e.message}") }
        val bytes = Gson().toJson(answer ?: vo(404, message = "not found")).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(if (answer == null) 404 else 200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(ex: HttpExchange, seg: List<String>, body: ByteArray): Map<String, Any?>? {
        val path = seg.joinToString("/")
        val get = ex.requestMethod == "GET"
        val user = users.firstOrNull { it.authorization == ex.requestHeaders.getFirst("Authorization") }
        return when {
            get && path == "v2/caregiver/init" -> vo(200, mapOf("a_c_hash" to keyHash, "a_c_signature" to signature))
            get && seg.size == 5 && path.startsWith("v2/common/device/uuid/") -> {
                devices += String(Base64.getMimeDecoder().decode(seg[4]))
                vo(200, devices.last())
            }
            get && seg.size in 7..8 && path.startsWith("v2/common/version/android/caregiver/") ->
                vo(200, mapOf("last_version" to lastVersion, "flag" to updateFlag))
            path in AUTHORIZED && user == null -> vo(401, message = "unauthorized")
            get && path == "v2/common/user/key" -> vo(200, user!!.rsaPublicKey)
            get && path == "v2/caregiver/my-page" ->
                vo(200, mapOf("id" to "${user!!.id}", "name" to user.name, "email" to user.email, "signup_type" to user.signupType))
            !get && path == "v2/common/push/key" -> {
                // The body is encrypted with the user id as key, as CommonViewModel.registerPushTokenApi does.
                val json = JsonParser.parseString(AES256Chiper("${user!!.id}").decode(String(body))).asJsonObject
                user.deviceUUID = json["deviceUUID"].asString
                user.pushToken = json["pushToken"].asString
                vo(200)
            }
            !get && path == "v2/caregiver/add-auth" -> {
                val parts = parts(ex, body)
                if (parts.isEmpty()) vo(400, message = "no file") else { user!!.uploads.putAll(parts); vo(200) }
            }
            !get && seg.size == 4 && path.startsWith("v2/caregiver/social/") -> {
                // The path id is the Base64 AES key (the social id); the body is the profile JSON under it.
                val socialId = String(Base64.getMimeDecoder().decode(seg[3]))
                val json = JsonParser.parseString(AES256Chiper(socialId).decode(String(body))).asJsonObject
                val found = synchronized(users) {
                    users.firstOrNull { it.socialId == socialId } ?: User((users.maxOfOrNull { it.id } ?: 0) + 1, socialId,
                        json["social_type"].asString, json["name"].asString, json["email"].asString).also { users += it }
                }
                vo(200, mapOf("user_id" to "${found.id}", "authorization" to found.authorization))
            }
            !get && path == "v2/common/device-log" -> {
                val parts = parts(ex, body)
                deviceLogs += String(parts.getValue("id")) to String(parts.getValue("log"))
                vo(200)
            }
            else -> null
        }
    }

    private fun vo(code: Int, data: Any? = null, message: String? = null) = mapOf("code" to code, "data" to data, "message" to message)

    /** Multipart form parts by name; ISO-8859-1 keeps the bytes as they are. */
    private fun parts(ex: HttpExchange, body: ByteArray): Map<String, ByteArray> {
        val boundary = "--" + ex.requestHeaders.getFirst("Content-Type").substringAfter("boundary=")
        return String(body, Charsets.ISO_8859_1).split(boundary).drop(1).dropLast(1).associate { part ->
            part.substringAfter("name=\"").substringBefore('"') to
                part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
    }

    private companion object {
        val AUTHORIZED = setOf("v2/common/user/key", "v2/caregiver/my-page", "v2/common/push/key", "v2/caregiver/add-auth")
    }
}
