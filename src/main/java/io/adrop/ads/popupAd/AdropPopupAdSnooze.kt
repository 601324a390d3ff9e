/*
 * A FrameLayout bar inflated with two text buttons that call back for "hide for today" and
 * "close". The owner sets colours and visibility after building it, and bind switches it to the
 * style used over the dim.
 */
package io.adrop.ads.popupAd

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import io.adrop.ads.R

/**
 * The popup's bar with "hide for today" and "close". A colour of 0 (none set by the app) keeps
 * the default.
 */
internal class AdropPopupAdSnooze(
    context: Context,
    onClose: () -> Unit,
    onHideForToday: () -> Unit,
) : FrameLayout(context) {
    private val hideForToday: TextView
    private val close: TextView

    init {
        // attachToRoot set to true adds the inflated views as children of this FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.adrop_popup_ad_snooze, this, true)
        // This is the default background; bind and setSnoozeBg replace it.
        setBackgroundResource(R.color.adrop_popup_ad_snooze_bg)
        hideForToday = findViewById(R.id.adrop_popup_ad_hide_for_today)
        close = findViewById(R.id.adrop_popup_ad_snooze_close)
        // Both callbacks are captured here and cannot be changed later.
        hideForToday.setOnClickListener { onHideForToday() }
        close.setOnClickListener { onClose() }
    }

    /**
     * Outside the content the bar lies on the dim: no background and white text.
     */
    fun bind() {
        // Overrides the background and both text colours; colour setters called afterwards take
        // effect over these.
        setBackgroundColor(Color.TRANSPARENT)
        hideForToday.setTextColor(Color.WHITE)
        close.setTextColor(Color.WHITE)
    }

    fun setHideForTodayVisibility(visibility: Int) {
        // Takes View.VISIBLE, INVISIBLE or GONE.
        hideForToday.visibility = visibility
    }

    fun setCloseVisibility(visibility: Int) {
        close.visibility = visibility
    }

    fun setCloseTextColor(color: Int) {
        // Zero is also fully transparent black, so a transparent colour cannot be set through this
        // setter.
        if (color != 0) close.setTextColor(color)
    }

    fun setHideForTodayTextColor(color: Int) {
        if (color != 0) hideForToday.setTextColor(color)
    }

    fun setSnoozeBg(color: Int) {
        if (color != 0) setBackgroundColor(color)
    }
}
