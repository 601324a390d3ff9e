/*
 * Holds the test helpers shared across test classes: lazily started local servers and a polling
 * wait that drives Robolectric's main looper.
 */
package kr.belravik.caregiver

import android.os.Looper
import java.time.Duration
import kr.belravik.caregiver.server.AccompanySocketServer
import kr.belravik.caregiver.server.ApiServer
import org.robolectric.Shadows.shadowOf

/**
 * The replacement servers, shared by the tests of one JVM. The app reads the API base at use
 * time; the socket URL is read once, so the socket server must start before the socket is used.
 */
object LocalServers {
    /**
     * Started on first access and then shared by every later test in the JVM.
     */
    val api: ApiServer by lazy { ApiServer().start() }
    val socket: AccompanySocketServer by lazy { AccompanySocketServer().start() }
}

/** Runs main-looper tasks and moves its clock on until the condition holds (10 s unless told). */
fun waitUntil(seconds: Long = 10, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!condition()) {
        // Fails with IllegalStateException once the wall-clock deadline has passed and the
        // condition still does not hold.
        check(System.currentTimeMillis() < end) { "condition not met in time" }
        // Each round moves the main looper's clock on by 50 ms, so posted timers fire faster than
        // wall time; the short sleep lets background threads progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}
