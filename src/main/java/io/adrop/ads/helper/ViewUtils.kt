/*
 * Rounds a view's corners by clipping the view to an outline.
 */
package io.adrop.ads.helper

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

internal object ViewUtils {
    /**
     * Clips the view with its top corners rounded; the outline runs past the bottom edge so the
     * bottom corners stay square.
     */
    fun roundTop(view: View, radius: Float) {
        // For example, a 300×200 view with radius 16 gets the rect 0,0,300,216, so the lower
        // rounded corners lie 16 px below the view and are cut off.
        clip(view) { v, outline -> outline.setRoundRect(0, 0, v.width, v.height + radius.toInt(), radius) }
    }

    fun roundAll(view: View, radius: Float) {
        clip(view) { v, outline -> outline.setRoundRect(0, 0, v.width, v.height, radius) }
    }

    private fun clip(view: View, shape: (View, Outline) -> Unit) {
        view.outlineProvider = object : ViewOutlineProvider() {
            // The shape is evaluated each time the outline is computed, so it follows the view's
            // current size.
            override fun getOutline(v: View, outline: Outline) = shape(v, outline)
        }
        // Without clipToOutline, the outline would only shape the shadow and not the drawn
        // content.
        view.clipToOutline = true
    }
}
