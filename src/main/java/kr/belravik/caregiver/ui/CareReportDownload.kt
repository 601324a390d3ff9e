package kr.belravik.caregiver.ui

/**
 * Suspends while collecting download progress, handing each state to CareReportDownloadCollector
 * for as long as the flow emits.
 */
internal suspend fun MainActivity.careReportDownload() {
            fileDownloadViewModel.downloadProgress.collect(
                collector = CareReportDownloadCollector(activity = this),
            )
        }
