/*
 * Carries a connection status from the socket listeners to the status callback.
 */
package kr.belravik.caregiver.utils.socket

data class StatusCallback(val status: SocketEnums.Status)
