package io.adrop.ads

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import kr.belravik.caregiver.server.AdServer
import org.junit.rules.ExternalResource
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Runs main-looper tasks and moves its clock on until the condition holds (10 s at most). */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in time" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}

/** The stand-in ad server for one test, with the SDK initialized in production as the app does. */
class AdServerRule(private val initialize: Boolean = true) : ExternalResource() {
    lateinit var server: AdServer

    override fun before() {
        server = AdServer.start()
        if (initialize) Adrop.initialize(RuntimeEnvironment.getApplication(), true)
    }

    override fun after() = server.stop()
}
