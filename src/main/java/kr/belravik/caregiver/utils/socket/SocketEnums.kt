/*
 * Groups the socket constants: connection states, outgoing event names, error kinds and page
 * codes. EventReq, Error and PageCode override toString to return their wire or description
 * string, so string templates produce that value and not the constant name.
 */
package kr.belravik.caregiver.utils.socket

/**
 * socket request 모음 enum
 */
object SocketEnums {

    /**
     * SocketHandler에서 사용할 Socket 접속 상태 열거형
     */
    enum class Status {
        CONNECTED,
        CONNECTION_ERROR,
        CONNECTION_TIMEOUT,
        ALREADY_CONNECTED,
    }

    /**
     * For example, "$req" for A_JOIN_ROOM yields accompanyRoom.
     */
    enum class EventReq(private val eventStr: String) {
        E_INIT("cgs_init"),
        P_PAGE_CODE("cgs_event_view"),
        A_JOIN_ROOM("accompanyRoom"),
        A_TRACKER("accompanyTracker"),
        A_TRACKER_STOP("stop"),
        A_SOCKET_FINISH("finish");

        override fun toString(): String {
            return this.eventStr
        }
    }

    /**
     * A plain String rather than an enum member, so it compares directly with String fields such
     * as DataCallback.Response.eventRes.
     */
    const val JOIN_ROOM = "accompanyRes"

    /**
     * SocketHandler에서 사용할 Socket error 열거형
     *
     * @property description error 설명
     */
    enum class Error(private val description: String) {
        BROKEN_CONNECTION("connection broken"),
        LOCATION_PERMISSION_DENIED("location permission denied"),
        LOCATION_GPS_PROVIDER_DISABLED("location provider disabled"),
        LOCATION_NETWORK_PROVIDER_DISABLED("location network provider disabled");

        /**
         * Both location provider errors print a "provider disabled" text, but the network one also
         * names the network.
         */
        override fun toString(): String {
            return description
        }
    }

    /**
     * page 정보 전송에 사용될 page code
     */
    enum class PageCode(private val code: String) {
        INTRO("C-INTRO"),
        GUIDE_PERMISSION("C-APATG"),
        CERTIFICATION("C-YIDIT"),
        CERTIFICATION_SUCCESS("C-YIDAC");

        override fun toString(): String {
            return code
        }
    }
}
