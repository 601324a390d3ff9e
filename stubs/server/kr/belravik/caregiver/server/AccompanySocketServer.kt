/*
 * start must come first: it picks a free port, serves on it and publishes caregiver.socket.url,
 * and stop and resume then reuse that port. joined and latest are kept across stop and resume, and
 * accompanyRoom acks the caller before telling the room.
 */
package kr.belravik.caregiver.server

import com.corundumstudio.socketio.Configuration
import com.corundumstudio.socketio.SocketIOServer
import com.fasterxml.jackson.databind.JsonNode
import java.net.ServerSocket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stands in for the accompany Socket.IO server (path /accompany) that SocketManager and
 * AccompanySocketManager talk to, on 127.0.0.1, with netty-socketio (socket.io-client 1.0.x's protocol).
 * accompanyRoom: joins the job's room, acks the job id and sends accompanyRes (the job id) to the room.
 * accompanyTracker: keeps the job's latest AccompanyVO and acks its job id.
 */
class AccompanySocketServer {

    /** Job ids joined, in order. */
    val joined = CopyOnWriteArrayList<Int>()
    /** Latest AccompanyVO JSON per job id, as the app sent it. */
    val latest = ConcurrentHashMap<Int, String>()

    /** Sockets connected now. */
    val clients get() = server.allClients.size

    private lateinit var server: SocketIOServer
    private var port = 0

    fun start(): AccompanySocketServer {
        // netty-socketio does not tell the port it bound, so a free one is picked first.
        port = ServerSocket(0).use { it.localPort }
        serve()
        System.setProperty("caregiver.socket.url", "http://127.0.0.1:$port")
        return this
    }

    fun stop() = server.stop()

    /** Serves again on the same port after stop() (the app reads the socket URL once). */
    fun resume() = serve()

    /**
     * Netty takes a VM named "Dalvik" (as the tests name theirs, for Retrofit) for Android, and its
     * websockets then stay silent here: the server is built and started under the JVM's own name.
     */
    private fun serve() {
        val vmName = System.setProperty("java.vm.name", System.getProperty("java.vm.specification.name"))
        try {
            server = SocketIOServer(Configuration().apply { hostname = "127.0.0.1"; port = this@AccompanySocketServer.port; context = "/accompany"; socketConfig.isReuseAddress = true })
            server.addEventListener("accompanyRoom", Int::class.javaObjectType) { client, jobId, ack ->
                client.joinRoom("$jobId")
                joined += jobId
                ack.sendAckData(jobId)
                server.getRoomOperations("$jobId").sendEvent("accompanyRes", jobId)
            }
            server.addEventListener("accompanyTracker", JsonNode::class.java) { _, vo, ack ->
                latest[vo["id"].asInt()] = vo.toString()
                ack.sendAckData(vo["id"].asInt())
            }
            server.start()
        } finally {
            System.setProperty("java.vm.name", vmName)
        }
    }
}
