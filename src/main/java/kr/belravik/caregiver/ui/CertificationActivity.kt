/*
 * Drives capture and upload of ID photos. On creation it requests the user's info, registers
 * observers, and either starts the camera or asks for camera permission, plus storage permission
 * on API 28 and lower. The shoot button switches between taking a photo into one fixed temp file
 * and resuming the preview, and reShoot tracks which of the two comes next; submit uploads that
 * file as a multipart part. The type field, "both", "front" or "back", picks the captions and the
 * upload field name. A 200 reply in "both" mode switches type to "back" for a second shot, while
 * in "front" or "back" mode it opens the success screen.
 */
package kr.belravik.caregiver.ui

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil

import com.bumptech.glide.Glide
import com.google.gson.Gson

import java.io.File

import kr.belravik.caregiver.R
import kr.belravik.caregiver.databinding.ActivityCertificationBinding
import kr.belravik.caregiver.ui.camera.CameraXAPI
import kr.belravik.caregiver.utils.LogUtil
import kr.belravik.caregiver.utils.Utils

import okhttp3.MultipartBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody

import org.json.JSONObject

class CertificationActivity : BaseActivity() {

    /**
     * True after a successful shot, while the preview is paused; onClick then sends the shoot
     * button to reShoot() instead of shoot().
     */
    private var reShoot = false

    /**
     * Set in onCreate from the "type" extra, defaulting to "both". Only "both", "front" and "back"
     * are handled by initUI and the authApi observer; any other value leaves the captions unset,
     * and a 200 reply then does nothing.
     */
    private lateinit var type: String

    /**
     * Filled from the user-info reply's "signup_type" key when that reply has code 200; null until
     * then.
     */
    private var signUpType: String? = null

    /**
     * Recomputed on every access to the same path under the app's private files directory, with
     * its folder created if missing. Each shot therefore overwrites the last one, and
     * certification() uploads whichever photo was taken most recently.
     */
    private val tempFile: File get() {
        val path = this.filesDir.absolutePath + File.separator + "certification" + File.separator + "temp.jpg"
        val file = File(path)
        file.parentFile?.mkdirs()
        return file
    }

    companion object {
        private const val PERMISSION_REQ_CODE_CAMERA = 1234
        /**
         * On API 28 and lower the array also holds WRITE_EXTERNAL_STORAGE, so
         * allPermissionsGranted needs both permissions there and only CAMERA on newer versions.
         */
        private val REQUIRED_PERMISSIONS =
            mutableListOf<String>(android.Manifest.permission.CAMERA).apply {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            }.toTypedArray()
    }

    private fun allPermissionsGranted() = REQUIRED_PERMISSIONS.all {
        ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
    }

    private lateinit var binding : ActivityCertificationBinding

    private lateinit var cameraXAPI : CameraXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this@CertificationActivity, R.layout.activity_certification)
        binding.activity = this

        type = intent.getStringExtra("type") ?: "both"

        certificationViewModel.getUserInfoApi(pref!!.getAuthorization(), Utils.getUserAgent(this))

        getLiveData()

        checkPermissions()
    }

    override fun onResume() {
        super.onResume()
        // Only while no camera is set up yet (e.g. permission granted in settings), so a shot
        // and its screen state survive leaving the app.
        if (allPermissionsGranted() && !this::cameraXAPI.isInitialized) {
            initCamera()
        }
    }


    private fun initCamera() {
        // onCreate, the permission result and onResume can get here. This guard keeps a single
        // camera instance.
        if(!this::cameraXAPI.isInitialized) {
            cameraXAPI = CameraXAPI(this, binding.certificationCamera)
            cameraXAPI.startPreview()
        }
        // The loading animation is attached here, but the loading view itself is made visible only
        // by certification() and is hidden again when an authApi reply arrives.
        Glide.with(this).load(R.raw.loading).into(binding.certificationLoadingImg)
        initUI()
    }

    override fun getLiveData() {
        super.getLiveData()
        // Hides the loading view first, whatever the result. Trace for type "both" with code 200:
        // type becomes "back", the preview resumes, reShoot is cleared and initUI relabels the
        // screen for the back side. A second 200 then finishes this screen and opens
        // CertificationSuccessActivity. A non-200 reply shows its message, or a fallback error
        // string when empty, and keeps the current photo so it can be submitted again.
        certificationViewModel.authApi.observe(this) { vo ->
            binding.certificationLoading.visibility = View.GONE
            if(vo.code == 200) {
                when(type) {
                    "both" -> {
                        type = "back"
                        cameraXAPI.resumePreview()
                        reShoot = false
                        initUI()
                    }
                    "back", "front" -> {
                        finish()
                        startActivity(Intent(this@CertificationActivity, CertificationSuccessActivity::class.java))
                    }
                }
            } else {
                var msg = vo.message
                if(TextUtils.isEmpty(msg)) {
                    msg = getString(R.string.error_msg)
                }
                Utils.toastShowing(this@CertificationActivity, msg)
            }
        }

        certificationViewModel.userInfo.observe(this) { vo ->
            if(vo.code == 200) {
                // The data object is turned into JSON text by Gson and parsed by org.json to read
                // the key; getString throws if "signup_type" is absent.
                signUpType = JSONObject(Gson().toJson(vo.data)).getString("signup_type")
            }
        }

    }

    private fun shoot() {
        // shootUI runs for both outcomes. A failed shot therefore still shows the re-shoot look,
        // but with submit disabled and reShoot left false, so the next tap takes another photo.
        cameraXAPI.takePhoto(tempFile) { result ->
            shootUI(result)
            if(result) {
                cameraXAPI.pausePreview()
                reShoot = true
            } else {
                Utils.toastShowing(this, getString(R.string.camera_error_msg))
            }
        }
    }

    private fun reShoot() {
        cameraXAPI.resumePreview()
        reShoot = false
        reShootUI()
    }

    private fun certification() {
        binding.certificationLoading.visibility = View.VISIBLE
        // Any type other than "back" uploads under the front field name. For example, the first
        // shot in "both" mode goes up as identification_front.
        val stringType = if(type == "back") "identification_back" else "identification_front"
        val multiPart = MultipartBody.Part.createFormData(
            stringType, tempFile.path,
            tempFile.asRequestBody("image/jpeg".toMediaTypeOrNull())
        )
        certificationViewModel.addAuthApi(pref!!.getAuthorization(), Utils.getUserAgent(this), multiPart)
    }

    private fun checkPermissions() {
        //카메라 권한 체크
        if (allPermissionsGranted()) {
            initCamera()
        } else {
            // Storage too where REQUIRED_PERMISSIONS lists it (API 28 and lower).
            requestPermissions(REQUIRED_PERMISSIONS, PERMISSION_REQ_CODE_CAMERA)
        }
    }

    /**
     * Only builds the dialog; the caller creates and shows it. The positive button opens this
     * app's settings page, and on return onResume starts the camera if permission is now granted.
     * A failure to start that screen is only logged.
     */
    private fun showPermissionAlertDialog() : AlertDialog.Builder {

        val builder = AlertDialog.Builder(this)

        builder.setTitle(getString(R.string.certification_permission_denied_title))
        builder.setMessage(getString(R.string.certification_permission_denied_msg))
        builder.setCancelable(false)
        builder.setNegativeButton(getString(R.string.close), null)
        builder.setPositiveButton(getString(R.string.setting)) { _, _ ->
            // 앱 설정 화면으로 이동하는 Intent
            try {
                val packageUri = Uri.parse("package:$packageName")
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri)
                startActivity(intent)
            } catch (error : Exception) {
                LogUtil.e(tagLog, "컴포넌트 수행 불가: ${error.message}")
            }
        }

        return builder

    }

    /**
     * Bound through binding.activity. Permissions are checked again on every shoot tap; when any
     * is missing, the settings dialog is shown instead of the camera being used.
     */
    fun onClick(v : View) {
        when(v.id) {
            R.id.certification_back -> {
                finish()
            }
            R.id.certification_shoot -> {
                if(!allPermissionsGranted()) {
                    showPermissionAlertDialog().create().apply {
                        setCanceledOnTouchOutside(false)
                    }.show()
                } else {
                    when(reShoot){
                        true -> reShoot()
                        else -> shoot()
                    }
                }
            }
            R.id.certification_submit -> {
                certification()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQ_CODE_CAMERA) {
            // Only the first result, the camera's, is checked. Shooting still needs them all.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initCamera()
            }
        }
    }

    /**
     * Both buttons start disabled. After 3000 ms on the main looper, shoot is enabled and the hint
     * is hidden, while submit stays disabled until a shot succeeds. "both" and "front" share the
     * front captions and differ only in the submit label, which reads "next" for "both".
     */
    private fun initUI() {
        binding.certificationCameraHintLayout.visibility = View.VISIBLE
        binding.certificationShoot.isEnabled = false
        binding.certificationSubmit.isEnabled = false
        when(type) {
            "both", "front" -> {
                binding.certificationCameraHintTxt.text = getString(R.string.certification_id01)
                binding.certificationTitle.text = getString(R.string.certification_title02)
                binding.certificationSubmit.text = if(type == "both") getString(R.string.next) else getString(R.string.certification_btn02)
            }
            "back" -> {
                binding.certificationCameraHintTxt.text = getString(R.string.certification_id02)
                binding.certificationTitle.text = getString(R.string.certification_title03)
                binding.certificationSubmit.text = getString(R.string.certification_btn02)
            }
        }
        reShootUI()
        Handler(Looper.getMainLooper()).postDelayed({
            binding.certificationShoot.isEnabled = true
            binding.certificationCameraHintLayout.visibility = View.GONE
        }, 3000)
    }

    /**
     * Submit is enabled only when the shot succeeded; the rest switches the shoot button to its
     * re-shoot look and hint.
     */
    private fun shootUI(result : Boolean){
        binding.certificationSubmit.isEnabled = result
        binding.certificationShoot.setBackgroundResource(R.drawable.certification_re_shoot_border)
        binding.certificationShootTxt.text = getString(R.string.certification_reshoot)
        binding.certificationShootImg.setBackgroundResource(R.drawable.ico_re_camera)
        binding.certificationShootTxt.setTextColor(Color.parseColor("#386392"))
        binding.certificationShootHintTxt.text = getString(R.string.certification_shoot_hint07)
    }

    /**
     * Undoes shootUI, so submit is disabled until the next successful shot.
     */
    private fun reShootUI() {
        binding.certificationSubmit.isEnabled = false
        binding.certificationShoot.setBackgroundResource(R.drawable.certification_shoot_border)
        binding.certificationShootImg.setBackgroundResource(R.drawable.ico_camera)
        binding.certificationShootTxt.text = getString(R.string.certification_shoot)
        binding.certificationShootTxt.setTextColor(Color.parseColor("#ffffff"))
        binding.certificationShootHintTxt.text = getString(R.string.certification_shoot_hint01)
    }

}
