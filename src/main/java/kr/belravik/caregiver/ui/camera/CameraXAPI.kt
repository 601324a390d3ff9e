/*
 * Shows the back camera's preview in the given PreviewView and saves still photos to files through
 * CameraX. startPreview fetches the camera provider asynchronously and then calls resumePreview,
 * which binds a preview and a new image-capture use case to the activity's lifecycle. pausePreview
 * unbinds them again. takePhoto relies on the capture use case that resumePreview last created.
 */
package kr.belravik.caregiver.ui.camera

import android.util.Log

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.google.common.util.concurrent.ListenableFuture

import java.io.File

class CameraXAPI(private val activity: FragmentActivity, private val view: PreviewView) {
	private val tagLog: String = "CameraXAPI"

	/**
	 * Lazy, so the provider is not requested until startPreview first reads this future.
	 */
	private val cameraProviderFuture: ListenableFuture<ProcessCameraProvider> by lazy { ProcessCameraProvider.getInstance(activity) }

	private val cameraSelector: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

	/**
	 * Stays null until the provider future completes; until then resumePreview and pausePreview
	 * return without doing anything.
	 */
	private var cameraProvider: ProcessCameraProvider? = null

	private var imageCapture: ImageCapture? = null

	fun startPreview() {
		Log.i(tagLog, "startCamera: ")

		// The listener runs on the main thread once the provider is ready, so resumePreview is
		// called there as soon as the provider exists.
		cameraProviderFuture.addListener({
											 cameraProvider = cameraProviderFuture.get()
											 resumePreview()
										 }, ContextCompat.getMainExecutor(activity))
	}

	fun resumePreview() {
		Log.i(tagLog, "resumeCamera: ")
		val cameraProvider = this.cameraProvider ?: return
		try {
			// A fresh capture use case is made on every resume and replaces the previous one, so
			// takePhoto always targets the currently bound instance.
			imageCapture = ImageCapture.Builder().build()
			// Clears any earlier bindings first, so a repeated resume does not try to bind a
			// second set of use cases.
			cameraProvider.unbindAll()
			cameraProvider.bindToLifecycle(activity,
										   cameraSelector,
										   imageCapture,
										   Preview.Builder().build().also {
											   it.setSurfaceProvider(view.surfaceProvider)
										   })
		} catch (exc: Exception) {
			Log.e(tagLog, "resumeCamera: ", exc)
		}

	}

	fun pausePreview() {
		Log.i(tagLog, "pauseCamera: ")
		val cameraProvider = this.cameraProvider ?: return
		cameraProvider.unbindAll()
	}

	fun takePhoto(targetFile: File, callback: (result: Boolean) -> Unit) {
		Log.i(tagLog, "takePhoto: target path: ${targetFile.absolutePath}")
		// If resumePreview has never bound a capture use case, this returns without ever invoking
		// callback.
		val imageCapture = this.imageCapture ?: return
		imageCapture.takePicture(ImageCapture.OutputFileOptions.Builder(targetFile).build(),
								 ContextCompat.getMainExecutor(activity),
								 object : ImageCapture.OnImageSavedCallback {
									 // Both callbacks run on the main executor, so callback
									 // reports false on failure and true on success from the main
									 // thread.
									 override fun onError(exc: ImageCaptureException) {
										 Log.e(tagLog, "onError: ", exc)
										 callback(false)
									 }

									 override fun onImageSaved(output: ImageCapture.OutputFileResults) {
										 Log.i(tagLog, "onImageSaved: ${output.savedUri}")
										 callback(true)
									 }
								 })
	}
}
