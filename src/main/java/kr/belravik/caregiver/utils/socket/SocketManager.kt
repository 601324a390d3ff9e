/*
 * Wraps one Socket.IO client for an endpoint Type and turns its events into three caller-supplied
 * callbacks: status, data (responses, acks and errors) and start. The socket is built lazily on
 * first use, with automatic reconnection off, so a dropped link stays down until connect is called
 * again. The callbacks are lateinit, so each must be set before an event that uses it arrives, or
 * that event throws. Subclasses send requests through execute, which emits on a thread pool and
 * passes the server's ack to the data callback.
 */
package kr.belravik.caregiver.utils.socket

import com.google.gson.Gson

import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kr.belravik.caregiver.utils.LogUtil

open class SocketManager(private val type: Type) {

    protected val tagLog: String by lazy { javaClass.simpleName }

    /**
     * Join-room responses are only listened for when the endpoint path matches this value exactly.
     */
    private val isAccompany = type.path == "/accompany"

    private lateinit var startCallback: (StartCallback) -> Unit

    private lateinit var statusCallback: (StatusCallback) -> Unit

    private lateinit var dataCallback: (DataCallback) -> Unit

    /**
     * Emits run on this pool, which is sized to the processor count (8 threads on an 8-core
     * device), so execute returns before the send finishes.
     */
    private val executorService: ExecutorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors())

    /**
     * The first access from connect, release or isConnected creates the socket. Listeners are
     * registered once here, so later connects reuse them.
     */
    private val socket: Socket by lazy {
        LogUtil.i(tagLog, "type: ${type.name}, url: ${type.url}, path: ${type.path}")

        val options = IO.Options()
        options.path = type.path
        // Tries websocket first and falls back to HTTP long-polling.
        options.transports = arrayOf("websocket", "polling")
        // With reconnection off, only a new connect call reopens the link after a drop.
        options.reconnection = false

        val socket = IO.socket(type.url, options)
        socket.on(Socket.EVENT_CONNECT) {
                LogUtil.i(tagLog, "connected: ")
                handleStatus(SocketEnums.Status.CONNECTED)
            }
            .on(Socket.EVENT_CONNECT_ERROR) {
                LogUtil.e(tagLog, "connection error: C.E ${it[0]}")
                handleStatus(SocketEnums.Status.CONNECTION_ERROR)
            }
            .on(Socket.EVENT_CONNECT_TIMEOUT) {
                LogUtil.e(tagLog, "connection error: T.O ${it[0]}")
                handleStatus(SocketEnums.Status.CONNECTION_ERROR)
            }
            .on(Socket.EVENT_ERROR) {
                LogUtil.e(tagLog, "connection error: ${it[0]}")
                // Errors after connecting go to the data callback, not the status callback.
                handleError(SocketEnums.Error.BROKEN_CONNECTION)
            }

        if (isAccompany) {
            socket.on(SocketEnums.JOIN_ROOM) {
                // Events with no arguments are dropped. Otherwise only the first argument is
                // forwarded, as a string.
                if (it.isNotEmpty()) {
                    handleResponse(SocketEnums.JOIN_ROOM, it[0].toString())
                }
            }
        }

        socket
    }

    open fun setDataCallback(callback: (DataCallback) -> Unit) {
        dataCallback = callback
    }

    open fun setStatusCallback(callback: (StatusCallback) -> Unit) {
        statusCallback = callback
    }

    open fun setStartCallback(callback: (StartCallback) -> Unit) {
        startCallback = callback
    }

    open fun connect() {
        LogUtil.d(tagLog, "connect: is connected: ${isConnected()}")
        // If the socket is already connected, CONNECTED is reported again so the caller still gets
        // a status.
        if (isConnected()) {
            handleStatus(SocketEnums.Status.CONNECTED)
        } else {
            socket.connect()
        }
    }

    protected fun execute(reqCode: SocketEnums.EventReq, data: Any?) {
        LogUtil.i(tagLog, "execute: req code: ${reqCode.name}, model: ${Gson().toJson(data)}")
        // When disconnected, nothing is sent and the error is reported at once on the caller's
        // thread.
        if (isConnected()) {
            executorService.execute {
                socket.emit(reqCode.toString(), data, Ack {
                    // Only the first ack argument is forwarded, and an ack with no arguments
                    // produces no callback.
                    if (it.isNotEmpty()) {
                        handleAck(reqCode, it[0])
                    }
                })
            }
        } else {
            handleError(SocketEnums.Error.BROKEN_CONNECTION)
        }
    }

    open fun release() {
        LogUtil.d(tagLog, "release: ")
        if (isConnected()) {
            socket.disconnect()
        }
    }

    private fun handleStatus(status: SocketEnums.Status) {
        LogUtil.d(tagLog, "handleStatus: $status")
        statusCallback(StatusCallback(status))
    }

    protected fun handleError(error: SocketEnums.Error) {
        LogUtil.i(tagLog, "handleError: $error")
        dataCallback(DataCallback.Error(error))
    }

    protected fun handleStart(data: Any?) {
        LogUtil.i(tagLog, "handleStart: ${Gson().toJson(data)}")
        startCallback(StartCallback(data))
    }

    protected fun handleResponse(response: String, data: Any?) {
        LogUtil.d(tagLog, "handleResponse: event: $response data: ${Gson().toJson(data)}")
        dataCallback(DataCallback.Response(response, data))
    }

    private fun handleAck(request: SocketEnums.EventReq, data: Any?) {
        LogUtil.d(tagLog, "handleAck: request: $request data: $data")
        dataCallback(DataCallback.Ack(request, data))
    }

    private fun isConnected(): Boolean {
        return socket.connected()
    }
}
