/*
 * Checks that CertificationSuccessActivity finishes both when its submit button is tapped and when
 * back is pressed. Each case builds a fresh instance, so the second check does not run on an
 * activity that is already finishing.
 */
package kr.belravik.caregiver.ui

import android.view.View
import kr.belravik.caregiver.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CertificationSuccessActivityTest {
    @Test
    fun submitOrBackCloses() {
        val bySubmit = Robolectric.buildActivity(CertificationSuccessActivity::class.java).setup().get()
        bySubmit.findViewById<View>(R.id.certification_success_submit).performClick()
        assertTrue(bySubmit.isFinishing)

        val byBack = Robolectric.buildActivity(CertificationSuccessActivity::class.java).setup().get()
        byBack.onBackPressed()
        assertTrue(byBack.isFinishing)
    }
}
