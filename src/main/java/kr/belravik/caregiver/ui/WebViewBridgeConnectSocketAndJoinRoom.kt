/*
 * Registers the activity's accompany error and start callbacks, then calls checkGPSEnabled with a
 * callback that starts polling accompany info for jobId.
 */
package kr.belravik.caregiver.ui

internal class WebViewBridgeConnectSocketAndJoinRoom(
    private val activity: MainActivity,
    private val jobId: Int,
) : () -> Unit {
    override fun invoke() {
        activity.setAccompanyErrorCallback()
        activity.setAccompanyStartCallback()
        activity.checkGPSEnabled(
            callback = WebViewBridgeConnectSocketAndJoinRoomCallback(
                activity = activity,
                jobId = jobId,
            ),
        )
    }
}
