/*
 * Repeats a button's action while it is held. It is driven by a main-looper Handler, so every
 * callback runs on the UI thread.
 */
package common

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View

/** Calls the callback once on press, then again every [REPEAT_MS] while the view is held. */
class RepeatTouchListener(private val callback: (View) -> Unit) : View.OnTouchListener {
    private val handler = Handler(Looper.getMainLooper())
    private var repeat: Runnable? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                view.isPressed = true
                callback(view)
                // The runnable reposts itself after each call. Held for 700 ms, the callback runs
                // at 0, 400, 500, 600 and 700 ms.
                val next = object : Runnable {
                    override fun run() {
                        callback(view)
                        handler.postDelayed(this, REPEAT_MS)
                    }
                }
                repeat = next
                handler.postDelayed(next, FIRST_REPEAT_MS)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                view.isPressed = false
                // Removing the pending runnable is what ends the chain; without it, the repeats
                // would continue after release.
                repeat?.let { handler.removeCallbacks(it) }
                repeat = null
            }
        }
        // Consuming every event keeps UP and CANCEL arriving at this listener, but it also
        // bypasses the view's own click handling.
        return true
    }

    companion object {
        const val FIRST_REPEAT_MS = 400L
        const val REPEAT_MS = 100L
    }
}
