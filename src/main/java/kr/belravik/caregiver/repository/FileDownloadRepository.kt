/*
 * Contract for saving a file fetched from a URL into MediaStore or shared storage, reporting
 * progress and returning the saved Uri or failure.
 */
package kr.belravik.caregiver.repository

import android.net.Uri

interface FileDownloadRepository {
    suspend fun saveToMediaStore(fileName: String, fileUrl: String, updateProgress: (Int) -> Unit): Result<Uri>
    suspend fun saveToSharedStorage(fileName: String, fileUrl: String, updateProgress: (Int) -> Unit): Result<Uri>
}
