/*
 * Callback taking the update flag that ignores it and does nothing.
 */
package kr.belravik.caregiver.ui

internal object MainActivityInitCallback : (Boolean) -> Unit {
    override fun invoke(isUpdate: Boolean) {
    }
}
