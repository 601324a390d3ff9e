/*
 * Forwards its Boolean to the activity's updateAppVersion as the isReset flag.
 */
package kr.belravik.caregiver.ui

internal class GetAdIdUpdateCallback(
    private val activity: MainActivity,
) : (Boolean) -> Unit {
    override fun invoke(isUpdate: Boolean) {
        activity.updateAppVersion(isReset = isUpdate)
    }
}
