/*
 * A sealed result for socket callbacks: an ack for a sent request, a named response, or an error.
 */
package kr.belravik.caregiver.utils.socket

/**
 * socket 응답 콜백 데이터
 */
sealed class DataCallback {
    data class Ack(val eventReq: SocketEnums.EventReq, val data: Any?) : DataCallback()
    data class Response(val eventRes: String, val data: Any?) : DataCallback()
    data class Error(val error: SocketEnums.Error) : DataCallback()
}
