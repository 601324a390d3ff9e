/*
 * Checks that ChatbotActivity loads the chatbot page with the stored user id as its userID query
 * parameter. The web view stays invisible behind a loading image until the page finishes or a
 * five-second fallback fires, and closing uses the sliding_down exit animation. The page address
 * comes from the caregiver.chatbot.url system property, set before each test and cleared after.
 * The page points at a loopback address, and the tests call onPageFinished themselves instead of
 * waiting for a real load.
 */
package kr.belravik.caregiver.ui

import android.os.Looper
import android.view.View
import android.webkit.WebView
import java.time.Duration
import kr.belravik.caregiver.R
import kr.belravik.caregiver.utils.E777SharedPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatbotActivityTest {
    @Before
    fun setUp() {
        System.setProperty("caregiver.chatbot.url", "http://127.0.0.1:9/chatbot")
        // This id is what appears as userID=42 in the loaded URL.
        E777SharedPreferences.getInstance(RuntimeEnvironment.getApplication()).userId = "42"
    }

    @After
    fun tearDown() {
        System.clearProperty("caregiver.chatbot.url")
    }

    private fun ChatbotActivity.web() = findViewById<WebView>(R.id.chatbot_web_view)
    private fun ChatbotActivity.loading() = findViewById<View>(R.id.loading_image_view)

    @Test
    fun loadsTheUsersPageRevealsItWhenFinishedAndClosesSlidingDown() {
        val chat = Robolectric.buildActivity(ChatbotActivity::class.java).setup().get()
        assertEquals("http://127.0.0.1:9/chatbot?userID=42", shadowOf(chat.web()).lastLoadedUrl)
        // Hidden, not gone, while the page loads, with the loading image showing in its place.
        assertEquals(View.INVISIBLE, chat.web().visibility)
        assertEquals(View.VISIBLE, chat.loading().visibility)

        // The shadow keeps the screen's WebViewClient, so the test calls its page-finished
        // callback directly.
        shadowOf(chat.web()).webViewClient.onPageFinished(chat.web(), shadowOf(chat.web()).lastLoadedUrl)
        // The reveal is not immediate; 400 ms of looper time is enough for it to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(View.VISIBLE, chat.web().visibility)
        assertEquals(View.GONE, chat.loading().visibility)

        chat.findViewById<View>(R.id.close_image_view).performClick()
        assertTrue(chat.isFinishing)
        assertEquals(R.anim.sliding_down, shadowOf(chat).pendingTransitionExitAnimationResourceId)
    }

    @Test
    fun revealsAfterFiveSecondsWithoutCallbacksAndBackFinishes() {
        val chat = Robolectric.buildActivity(ChatbotActivity::class.java).setup().get()
        // Still hidden at 4.9 s but shown at 5.3 s, so the fallback fires between the two without
        // any page callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900))
        assertEquals(View.INVISIBLE, chat.web().visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(View.VISIBLE, chat.web().visibility)

        chat.onBackPressed()
        assertTrue(chat.isFinishing)
        assertEquals(R.anim.sliding_down, shadowOf(chat).pendingTransitionExitAnimationResourceId)
    }
}
