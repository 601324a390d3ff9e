/*
 * Models a download as initial, progress percentage, failure for a file name, or success carrying
 * a string and Uri.
 */
package kr.belravik.caregiver.viewModel

import android.net.Uri

sealed class DownloadState {
    class Success(val data: Pair<String, Uri>) : DownloadState()
    data class Error(val fileName: String) : DownloadState()
    data class Progress(val percentage: Int) : DownloadState()
    object Initial : DownloadState()
}
