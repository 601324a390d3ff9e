/*
 * A WorkManager worker whose run reports success without doing any work, so WorkManager does not
 * retry it.
 */
package io.adrop.ads.metrics

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

/**
 * Queued by Adrop.onStop. This SDK version sends each metric as it happens
 * (AdropApi.reportMetric) and keeps no queue, so the flush finds nothing left to send.
 */
internal class AdropMetricsFlushWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result = Result.success()
}
