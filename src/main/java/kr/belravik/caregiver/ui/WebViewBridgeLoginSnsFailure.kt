/*
 * Failure handler for SNS login that ignores the given error.
 */
package kr.belravik.caregiver.ui

internal object WebViewBridgeLoginSnsFailure : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
    }
}
