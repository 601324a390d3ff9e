/*
 * Turns each file download state into UI feedback. Progress updates the dialog. Success or error
 * reports a 'true' or 'false' result to the page's JavaScript callback, closes the dialog and
 * posts a notification. Dialog and WebView work is posted to the UI thread because emit may run
 * elsewhere. The notification and the state reset run directly in the collecting coroutine.
 */
package kr.belravik.caregiver.ui

import kotlinx.coroutines.flow.FlowCollector

import kr.belravik.caregiver.viewModel.DownloadState

internal class CareReportDownloadCollector(
    private val activity: MainActivity,
) : FlowCollector<DownloadState> {
    override suspend fun emit(state: DownloadState) {
        when (state) {
            is DownloadState.Initial -> {}
            is DownloadState.Progress -> {
                activity.runOnUiThread {
                    // Does nothing when no dialog is set.
                    activity.progressDialog?.update(state.percentage)
                }
            }

            is DownloadState.Success -> {
                activity.runOnUiThread {
                    activity.binding.webView.loadUrl(
                        "javascript:window.ourComponent.downloadFileResult('true');",
                    )
                    activity.progressDialog?.dismiss()
                }
                activity.showDownloadNotification(
                    fileName = state.data.first,
                    fileUri = state.data.second,
                    isSuccess = true,
                )
                // Puts the shared state back to Initial after a success; the Error branch leaves
                // its state in place.
                activity.fileDownloadViewModel.resetState(DownloadState.Initial)
            }

            is DownloadState.Error -> {
                // Tells the page the download failed, then closes the dialog.
                activity.runOnUiThread {
                    activity.binding.webView.loadUrl(
                        "javascript:window.ourComponent.downloadFileResult('false');",
                    )
                    activity.progressDialog?.dismiss()
                }
                activity.showDownloadNotification(
                    fileName = state.fileName,
                    fileUri = null,
                    isSuccess = false,
                )
            }
        }
    }
}
