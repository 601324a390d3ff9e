/*
 * Takes an AES key and JSON data and passes both unchanged to the view model's snsLoginApi.
 */
package kr.belravik.caregiver.ui

internal class WebViewBridgeLoginSnsCallback(
    private val activity: MainActivity,
) : (String, String) -> Unit {
    override fun invoke(aesKey: String, jsonData: String) {
        activity.commonViewModel.snsLoginApi(aesKey, jsonData)
    }
}
