/*
 * When invoked, starts AccompanySocketManager's accompany-info polling for the stored jobId, using
 * the activity as context.
 */
package kr.belravik.caregiver.ui

import kr.belravik.caregiver.utils.socket.AccompanySocketManager

internal class WebViewBridgeConnectSocketAndJoinRoomCallback(
    private val activity: MainActivity,
    private val jobId: Int,
) : () -> Unit {
    override fun invoke() {
        AccompanySocketManager.startPollingAccompanyInfo(
            context = activity,
            jobId = jobId,
        )
    }
}
