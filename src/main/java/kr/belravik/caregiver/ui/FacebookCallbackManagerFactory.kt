/*
 * Supplies a fresh Facebook CallbackManager each time it is invoked.
 */
package kr.belravik.caregiver.ui

import com.facebook.CallbackManager

internal object FacebookCallbackManagerFactory : () -> CallbackManager {
    override fun invoke(): CallbackManager = CallbackManager.Factory.create()
}
