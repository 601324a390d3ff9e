/*
 * Shows a permission guide screen where tapping the OK button asks for ten runtime permissions
 * through permissionCheck, with permissionListener receiving the outcome. If every permission is
 * granted, or only ones other than camera and location are denied, it sets pref's
 * isPermissionsCheck, returns RESULT_OK and finishes. Otherwise it shows a non-cancelable alert
 * and keeps the screen open.
 */
package kr.belravik.caregiver.ui

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import com.gun0912.tedpermission.PermissionListener
import kr.belravik.caregiver.R
import kr.belravik.caregiver.databinding.ActivityGuidePermissionsBinding

class GuidePermissionActivity : BaseActivity() {

    private lateinit var binding: ActivityGuidePermissionsBinding
    private var isEssentialPermission: Boolean = false

    // 요청할 권한 목록
    private val permissionList: ArrayList<String> = arrayListOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.CALL_PHONE,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_CONTACTS,
        Manifest.permission.WRITE_CONTACTS,
        Manifest.permission.CAMERA,
        Manifest.permission.BLUETOOTH
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        // StatusBar 투명색으로 구현
        window.apply {
            this.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            this.statusBarColor = getColor(R.color.transparent)
            // The light status bar flag draws dark status bar icons, so they stay readable on the
            // transparent bar.
            this.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_guide_permissions)
        // Exposes this activity to the layout's binding expressions.
        binding.activity = this
    }

    override fun onBackPressed() {
        backPressCloseHandler!!.onAllBackPressed()
    }

    fun onClick(v: View) {
        val id = v.id
        if (id == R.id.permission_btn_ok) {
            permissionCheck(permissionListener, permissionList)
        }
    }

    var permissionListener: PermissionListener = object : PermissionListener {
        override fun onPermissionGranted() {
            pref!!.isPermissionsCheck = true

            val intent = Intent()
            setResult(RESULT_OK, intent)
            finish()
        }

        override fun onPermissionDenied(deniedPermissions: List<String>) {

            // Only camera and the two location permissions count as essential here, so
            // isEssentialPermission being true means none of them was denied; for example, denying
            // only READ_CONTACTS still finishes with RESULT_OK, while denying CAMERA shows the
            // alert.
            if (deniedPermissions.contains(Manifest.permission.CAMERA) ||
                deniedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) ||
                deniedPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)
            ) {
                isEssentialPermission = false
            } else {
                isEssentialPermission = true
            }

            if (isEssentialPermission) {
                pref!!.isPermissionsCheck = true

                val intent = Intent()
                setResult(RESULT_OK, intent)
                finish()
            } else {
                // The dialog's button has an empty handler and the dialog cannot be cancelled, so
                // closing it leaves the user on this screen, where the OK button can request
                // again.
                val alertDialog = AlertDialog.Builder(mCtx)
                    .setTitle(mCtx.getString(R.string.noti_title))
                    .setMessage(mCtx.getString(R.string.alert_msg_permission_denied_text))
                    .setCancelable(false)
                    .setPositiveButton(mCtx.getString(R.string.ok)) { dialog, whichButton -> }

                (alertDialog.create()).apply {
                    setCanceledOnTouchOutside(false)
                    show()
                }
            }
        }
    }
}
