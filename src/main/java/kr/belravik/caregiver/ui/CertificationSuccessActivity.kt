/*
 * Shows the confirmation screen opened after the last ID upload, with a transparent status bar and
 * dark status-bar icons; pressing back or the submit button simply finishes it.
 */
package kr.belravik.caregiver.ui

import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.databinding.DataBindingUtil

import kr.belravik.caregiver.R
import kr.belravik.caregiver.databinding.ActivityCertificationSuccessBinding

class CertificationSuccessActivity : BaseActivity() {

    private lateinit var binding : ActivityCertificationSuccessBinding

    override fun onCreate(savedInstanceState: Bundle?) {

        // Applied before super.onCreate and setContentView. SYSTEM_UI_FLAG_LIGHT_STATUS_BAR asks
        // for dark status-bar icons, which suit a light background.
        window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = getColor(R.color.transparent)
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this@CertificationSuccessActivity, R.layout.activity_certification_success)
        binding.activity = this
    }

    override fun onBackPressed() {
        finish()
    }

    fun onClick(v: View) {
        when(v.id) {
            R.id.certification_success_submit -> {
                finish()
            }
        }
    }
}
