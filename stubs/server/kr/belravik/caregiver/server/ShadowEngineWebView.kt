/*
 * Unlike a real WebView's, progress changes only when engineProgress is set.
 */
package kr.belravik.caregiver.server

import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/**
 * Stands in for the web engine's page progress (WebView.getProgress), which Robolectric's
 * engine-less WebView reports as 0: runs and tests set it as the engine would while a page loads.
 */
@Implements(WebView::class)
class ShadowEngineWebView : ShadowWebView() {
    var engineProgress = 0

    @Implementation
    protected fun getProgress(): Int = engineProgress
}
