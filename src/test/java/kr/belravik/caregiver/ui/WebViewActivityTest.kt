/*
 * Tests WebViewActivity, which is opened with the URL in the webViewUrl extra and shows it in a
 * WebView with a toolbar. The tests reach the clients the activity installs through Robolectric's
 * WebView shadow and call their callbacks directly in place of a page: page start and finish, JS
 * alert and confirm, window.open and window.close, and links with other schemes. The main and
 * my-page buttons end the activity with RESULT_OK and a path extra. Back, forward and refresh act
 * on the WebView's history and leave the activity open.
 */
package kr.belravik.caregiver.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.JsResult
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import kr.belravik.caregiver.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    /**
     * The shadow WebView only records loads, so this loopback address is never fetched.
     */
    private val url = "http://127.0.0.1:9/notice"

    private fun open(): WebViewActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java).putExtra("webViewUrl", url)
        return Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
    }

    private fun WebViewActivity.web() = findViewById<WebView>(R.id.web_view)
    private fun WebViewActivity.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun loadsTheUrlAsTheAppAndMainReturnsOk() {
        val page = open()
        val web = page.web()
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.userAgentString.endsWith(" AppANDROID/1.13.36 connectionType/webview"))
        // An https page may not pull in http resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
        shadowOf(web).webViewClient.onPageStarted(web, url, null)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.progress_bar).visibility)
        shadowOf(web).webViewClient.onPageFinished(web, url)
        // INVISIBLE hides the bar but keeps its layout space, so the page does not shift when
        // loading ends.
        assertEquals(View.INVISIBLE, page.findViewById<View>(R.id.progress_bar).visibility)

        page.click(R.id.web_view_main)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertEquals("/main", shadowOf(page).resultIntent.getStringExtra("path"))
        assertTrue(page.isFinishing)
    }

    @Test
    fun toolbarWalksTheHistoryAndMyPageReturnsOk() {
        val page = open()
        val web = page.web()
        // History is url, then url/2 as the current entry, so back lands on url and forward
        // returns to url/2.
        shadowOf(web).pushEntryToHistory(url)
        shadowOf(web).pushEntryToHistory("$url/2")
        page.click(R.id.web_view_back)
        assertEquals(url, web.originalUrl)
        page.click(R.id.web_view_forward)
        assertEquals("$url/2", web.originalUrl)
        page.click(R.id.web_view_refresh)
        // Refresh calls reload exactly once and, unlike main or my page, does not finish the
        // activity.
        assertEquals(1, shadowOf(web).reloadInvocations)
        assertFalse(page.isFinishing)

        page.click(R.id.web_view_my_page)
        assertEquals("/mypage", shadowOf(page).resultIntent.getStringExtra("path"))
        assertTrue(page.isFinishing)
    }

    @Test
    fun jsAlertAndConfirmAnswerThePageFromDialogs() {
        val page = open()
        val chrome = shadowOf(page.web()).webChromeClient
        var confirmed = false
        // The lambda receives the JsResult once it is confirmed or cancelled; it.result is true
        // only for confirm.
        val alert = JsResult { confirmed = it.result }
        chrome.onJsAlert(page.web(), url, "saved", alert)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("saved", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // AlertDialog sends button clicks through a Handler, so the listener that answers the
        // JsResult runs only when the looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(confirmed)

        val confirm = JsResult { }
        chrome.onJsConfirm(page.web(), url, "delete?", confirm)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Cancelling the confirm dialog must cancel the JsResult, which the shadow records.
        assertTrue(shadowOf(confirm).wasCancelled())
    }

    @Test
    fun windowOpenStacksAPopupThatBackOrThePageCloses() {
        val page = open()
        val layer = page.findViewById<FrameLayout>(R.id.main_layer)
        fun popup(): WebView {
            val transport = page.web().WebViewTransport()
            // Plays the part of window.open: the activity is expected to add a new WebView on top
            // of main_layer and hand it back through the transport carried in the message.
            shadowOf(page.web()).webChromeClient.onCreateWindow(page.web(), false, true, Handler(Looper.getMainLooper()).obtainMessage(0, transport))
            shadowOf(Looper.getMainLooper()).idle()
            // The newest popup is the last child, so popups stack over the page in opening order.
            val opened = layer.getChildAt(layer.childCount - 1) as WebView
            assertSame(opened, transport.webView)
            return opened
        }

        val first = popup()
        // With a popup open, back closes only that popup: it is removed from the layer and told to
        // run self.close(), and the activity stays.
        page.onBackPressed()
        assertEquals(-1, layer.indexOfChild(first))
        assertEquals("javascript:self.close();", shadowOf(first).lastLoadedUrl)
        assertFalse(page.isFinishing)

        val second = popup()
        // Like window.close() in the popup, this removes only that WebView, leaving no popup, so
        // the next back ends the activity.
        shadowOf(page.web()).webChromeClient.onCloseWindow(second)
        assertEquals(-1, layer.indexOfChild(second))
        page.onBackPressed()
        assertTrue(page.isFinishing)
    }

    @Test
    fun nonHttpSchemesLeaveAsIntents() {
        val page = open()
        val client = shadowOf(page.web()).webViewClient
        // True means the WebView does not load the URL itself; the activity starts an intent with
        // the tel: URI as its data instead.
        assertTrue(client.shouldOverrideUrlLoading(page.web(), "tel:0212345678"))
        assertEquals("tel:0212345678", shadowOf(page).nextStartedActivity.dataString)
        assertTrue(client.shouldOverrideUrlLoading(page.web(), "market://details?id=a.b"))
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).nextStartedActivity.action)
        // http and https stay in the WebView: the result is false and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(page.web(), "https://127.0.0.1:9/next"))
        assertNull(shadowOf(page).nextStartedActivity)
    }
}
