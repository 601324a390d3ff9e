/*
 * Lists socket endpoints, each giving the URL and path that SocketManager configures.
 */
package kr.belravik.caregiver.utils.socket

import kr.belravik.caregiver.Constants

enum class Type(val url: String, val path: String) {
    ACCOMPANY(Constants.SOCKET_BASE_URL, "/accompany"),
}
