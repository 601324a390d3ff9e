/*
 * Shows a download dialog that the user can't cancel, with the file name, and lets a caller push
 * percent values into its bar and label. show() inflates the layout and keeps the bar, label and
 * dialog in fields. update() and dismiss() reach them through null-safe calls, so they do nothing
 * before show() has run.
 */
package kr.belravik.caregiver.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import kr.belravik.caregiver.R

class DownloadProgressDialog(private val context: Context, private val fileName: String) {
    private var progressBar: ProgressBar? = null
    private var percentileText: TextView? = null
    private var progressDialog: AlertDialog? = null


    fun show() {
        val layout = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null)

        layout.findViewById<TextView>(R.id.dialog_progress_file_name).text = fileName

        progressBar = layout.findViewById(R.id.dialog_progress_bar)
        percentileText = layout.findViewById(R.id.dialog_progress_percentile)

        val builder = AlertDialog.Builder(context)
        builder.setView(layout)
        // Back presses and outside taps can't close it, so only dismiss() removes the dialog.
        builder.setCancelable(false)

        progressDialog = builder.create()
        // The window background becomes transparent, so only the inflated layout draws behind the
        // content.
        progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        progressDialog?.show()
    }

    fun update(progress: Int) {
        progressBar?.progress = progress
        // The resource string is used as a format pattern with progress as its only argument, e.g.
        // 42.
        percentileText?.text =
            String.format(context.getString(R.string.dialog_download_progress), progress)
    }

    fun dismiss() {
        progressDialog?.dismiss()
    }
}
