/*
 * Lets a RecyclerView report taps on its rows. The listener finds the row under each event and
 * feeds the event to a gesture detector that flags only a completed single tap. It then calls the
 * OnItemClickListener with that row. It watches touches during interception and never claims them.
 */
package kr.belravik.caregiver.utils.recyclerview

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Reports a single tap on a row with the row's view and adapter position. Touches are not
 * consumed, so the rows still get them.
 */
class RecyclerItemClickListener(
    context: Context,
    recyclerView: RecyclerView,
    private val listener: OnItemClickListener
) : RecyclerView.OnItemTouchListener {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true marks the lifting finger of a single tap, so the detector's onTouchEvent
        // returns true only for that event.
        override fun onSingleTapUp(e: MotionEvent) = true
    })

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        // Events over empty space never reach the detector, so a gesture that begins between rows
        // is not seen from its first event.
        val child = rv.findChildViewUnder(e.x, e.y)
        if (child != null && gestureDetector.onTouchEvent(e)) {
            // This is the adapter position, which is RecyclerView.NO_POSITION (-1) when the row is
            // not bound to adapter data, so listeners must handle it.
            listener.onItemClick(child, rv.getChildAdapterPosition(child))
        }
        // Returning false leaves the gesture with the rows and RecyclerView, so this class's
        // onTouchEvent is never handed the stream.
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
