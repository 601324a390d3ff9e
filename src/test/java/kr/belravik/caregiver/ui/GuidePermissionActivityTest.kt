/*
 * Drives GuidePermissionActivity through the TedPermission library's request flow. ask grants
 * every permission in all except the one to be denied, taps OK and builds the
 * TedPermissionActivity that the guide started. When a permission is denied, it answers the system
 * request with a denial and closes TedPermission's own dialog so that the result reaches the
 * guide. Tests then check the stored isPermissionsCheck flag, the result code and whether the
 * guide finished. A denied camera keeps the guide open with a dialog, while a denied contacts
 * permission still counts as a pass. The last test covers the back-twice exit.
 */
package kr.belravik.caregiver.ui

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.gun0912.tedpermission.TedPermissionActivity
import com.gun0912.tedpermission.provider.TedPermissionProvider
import kr.belravik.caregiver.R
import kr.belravik.caregiver.utils.E777SharedPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GuidePermissionActivityTest {
    /**
     * The permissions granted up front; leaving one out makes TedPermission ask the user for
     * exactly that one.
     */
    private val all = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
        Manifest.permission.WRITE_CONTACTS, Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH
    )

    /** Grants all but [denied], taps OK and answers TedPermission's request as the user would. */
    private fun ask(denied: String?): GuidePermissionActivity {
        // Android creates the manifest's providers at process start; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(TedPermissionProvider::class.java, "kr.belravik.caregiver.tedpermissionprovider")
        // The filtered list is spread into grantPermissions' vararg parameter.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*all.filter { it != denied }.toTypedArray())
        val guide = Robolectric.buildActivity(GuidePermissionActivity::class.java).setup().get()
        guide.findViewById<android.view.View>(R.id.permission_btn_ok).performClick()
        // Robolectric only records the activity the guide started, so the test builds
        // TedPermissionActivity itself from that intent.
        val started = shadowOf(guide).nextStartedActivity
        val ted = Robolectric.buildActivity(TedPermissionActivity::class.java, started).setup().get()
        if (denied != null) {
            // All the others are already granted, so only the denied permission is requested.
            assertEquals(denied, shadowOf(ted).lastRequestedPermission.requestedPermissions.single())
            // The denial is handed straight to the activity, standing in for the user's answer to
            // the system dialog.
            ted.onRequestPermissionsResult(10, arrayOf(denied), intArrayOf(PackageManager.PERMISSION_DENIED))
            // TedPermission's own deny dialog; its close button reports the denial.
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            // Idling the main looper lets the denial reach the guide's listener before ask
            // returns.
            shadowOf(Looper.getMainLooper()).idle()
        }
        return guide
    }

    @Test
    fun allGrantedSetsTheCheckAndReturnsOk() {
        val guide = ask(null)
        assertTrue(E777SharedPreferences.getInstance(guide).isPermissionsCheck)
        // All permissions granted: the guide stores the flag, returns RESULT_OK and closes.
        assertEquals(Activity.RESULT_OK, shadowOf(guide).resultCode)
        assertTrue(guide.isFinishing)
    }

    @Test
    fun deniedCameraShowsTheDialogAndStays() {
        val guide = ask(Manifest.permission.CAMERA)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // A denied camera shows alert_msg_permission_denied_text in the guide's own dialog.
        assertEquals(guide.getString(R.string.alert_msg_permission_denied_text), dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        assertFalse(guide.isFinishing)
        // The flag stays unset, so the guide will be needed again.
        assertFalse(E777SharedPreferences.getInstance(guide).isPermissionsCheck)
    }

    @Test
    fun deniedNonEssentialStillReturnsOk() {
        val guide = ask(Manifest.permission.READ_CONTACTS)
        assertTrue(E777SharedPreferences.getInstance(guide).isPermissionsCheck)
        // A denied READ_CONTACTS is not required: the guide ends just as it does when everything
        // is granted.
        assertEquals(Activity.RESULT_OK, shadowOf(guide).resultCode)
        assertTrue(guide.isFinishing)
    }

    @Test
    fun backTwiceWithinTwoSecondsCloses() {
        val guide = Robolectric.buildActivity(GuidePermissionActivity::class.java).setup().get()
        guide.onBackPressed()
        // The first press only shows the app_finish toast.
        assertEquals(guide.getString(R.string.app_finish), ShadowToast.getTextOfLatestToast())
        assertFalse(guide.isFinishing)
        // One second of looper time keeps the second press within the two-second window, so it
        // closes the guide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        guide.onBackPressed()
        assertTrue(guide.isFinishing)
    }
}
