/*
 * A web view for popup creatives that turns single taps into view clicks while still passing every
 * touch to the page.
 */
package io.adrop.ads.popupAd

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.webkit.WebView

/**
 * The WebView a popup creative is preloaded in: JavaScript on, a transparent background, and a
 * tap on the page is a click on the view (the adapter listens for it).
 */
@SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
internal class AdropPopupWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    private val tapDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // performClick fires the OnClickListener the adapter sets, and its result becomes the
        // return value.
        override fun onSingleTapUp(e: MotionEvent): Boolean = performClick()
    })

    init {
        settings.javaScriptEnabled = true
        // The popup plays creative videos as pages come into view.
        settings.mediaPlaybackRequiresUserGesture = false
        // The transparent background lets the popup's own background or dim show through around
        // the page.
        setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every event is fed to the detector so it can follow a gesture from down to up.
        tapDetector.onTouchEvent(event)
        // The super call still runs, so the page receives scrolls and taps; the detector only
        // watches.
        return super.onTouchEvent(event)
    }
}
