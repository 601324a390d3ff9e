/*
 * Registers the push token through the view model; pref and pushToken must be set, or the !!
 * operator throws NullPointerException.
 */
package kr.belravik.caregiver.ui

internal class WebViewBridgeSetAuthorization(
    private val activity: MainActivity,
) : () -> Unit {
    override fun invoke() {
        activity.commonViewModel.registerPushTokenApi(
            pref = activity.pref!!,
            pushToken = activity.pushToken!!,
            deviceId = activity.deviceId,
        )
    }
}
