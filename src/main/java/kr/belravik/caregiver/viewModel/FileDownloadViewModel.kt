/*
 * Runs one file download through the repository and publishes its progress as a StateFlow.
 * downloadFile moves the state to Progress(0), then to each progress value the repository reports,
 * and finally to Success or Error. On Android Q and later it saves through MediaStore; on older
 * versions it saves to shared storage. resetState lets the UI put the flow back to any state, such
 * as Initial, after it has handled a result.
 */
package kr.belravik.caregiver.viewModel

import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kr.belravik.caregiver.repository.FileDownloadRepository

class FileDownloadViewModel(private val repository: FileDownloadRepository) : ViewModel() {

    private val _downloadProgress = MutableStateFlow<DownloadState>(DownloadState.Initial)
    val downloadProgress: StateFlow<DownloadState> = _downloadProgress.asStateFlow()
    fun resetState(state: DownloadState) { _downloadProgress.value = state }
    fun downloadFile(fileName: String, fileUrl: String) {
        viewModelScope.launch {
            // Set before the repository call, so a leftover Success or Error from an earlier
            // download is replaced before any callback arrives.
            _downloadProgress.value = DownloadState.Progress(0)

            // Only the SDK level decides the storage path; both branches give back a Result that
            // is folded below.
            val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                repository.saveToMediaStore(fileName, fileUrl) { progress ->
                    _downloadProgress.value = DownloadState.Progress(progress)
                }
            } else {
                repository.saveToSharedStorage(fileName, fileUrl) { progress ->
                    _downloadProgress.value = DownloadState.Progress(progress)
                }
            }

            // The Success state pairs the requested file name with the returned value; the Error
            // state carries the file name too.
            result.fold(
                onSuccess = { uri ->
                    _downloadProgress.value = DownloadState.Success(Pair(fileName, uri))
                },
                onFailure = {
                    _downloadProgress.value = DownloadState.Error(fileName)
                }
            )
        }
    }
}
