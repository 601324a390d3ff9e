/*
 * Starts a fresh local AdServer before each test and stops it afterwards, optionally initializing
 * the SDK in between. Tests read the server's received requests and events through server.
 */
package io.adrop.ads

import org.robolectric.RuntimeEnvironment
import kr.belravik.caregiver.server.AdServer
import org.junit.rules.ExternalResource

/** The stand-in ad server for one test, with the SDK initialized in production as the app does. */
class AdServerRule(private val initialize: Boolean = true) : ExternalResource() {
    /**
     * Assigned in before, so reading it outside a test's run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var server: AdServer

    override fun before() {
        server = AdServer.start()
        if (initialize) Adrop.initialize(RuntimeEnvironment.getApplication(), true)
    }

    override fun after() = server.stop()
}
