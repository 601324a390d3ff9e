/*
 * Lets a ViewModelProvider build the common, certification and file download view models, handing
 * each the repository it needs from the ones passed into this factory. CommonViewModel and
 * CertificationViewModel also receive the context. FileDownloadViewModel gets only its repository.
 */
package kr.belravik.caregiver.factory

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import kr.belravik.caregiver.repository.CertificationRepository
import kr.belravik.caregiver.repository.CommonRepository
import kr.belravik.caregiver.repository.FileDownloadRepository
import kr.belravik.caregiver.viewModel.CertificationViewModel
import kr.belravik.caregiver.viewModel.CommonViewModel
import kr.belravik.caregiver.viewModel.FileDownloadViewModel

class ViewModelFactory(
    private val context: Context,
    private val commonRepository: CommonRepository,
    private val certificationRepository: CertificationRepository,
    private val fileDownloadRepository: FileDownloadRepository
) :
    ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Branches are checked top to bottom and the first match wins. isAssignableFrom is true
        // when modelClass is that view model or one of its supertypes, and "as T" is an unchecked
        // cast.
        return when {
            modelClass.isAssignableFrom(CommonViewModel::class.java) -> {
                CommonViewModel(context, commonRepository) as T
            }

            modelClass.isAssignableFrom(CertificationViewModel::class.java) -> {
                CertificationViewModel(context, certificationRepository) as T
            }

            modelClass.isAssignableFrom(FileDownloadViewModel::class.java) -> {
                FileDownloadViewModel(fileDownloadRepository) as T
            }

            else -> throw IllegalArgumentException("ViewModel Not Found")
        }
    }
}
