/*
 * Holds the payload that SocketManager.handleStart passes to the start callback.
 */
package kr.belravik.caregiver.utils.socket

data class StartCallback(val data: Any?)
