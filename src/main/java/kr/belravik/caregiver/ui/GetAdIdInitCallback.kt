/*
 * No-argument callback that runs the activity's init when invoked.
 */
package kr.belravik.caregiver.ui

internal class GetAdIdInitCallback(
    private val activity: MainActivity,
) : () -> Unit {
    override fun invoke() {
        activity.init()
    }
}
