package tasks

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import newborder.photo.social.mi.activity.MainActivity

/** Dragging on the preview moves the picture; the position is saved on release. A tap still clicks. */
class PreviewTouchListener(private val activity: MainActivity) : View.OnTouchListener {
    private var lastX = 0f
    private var lastY = 0f

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                activity.movePosition(event.x - lastX, true, false)
                activity.movePosition(event.y - lastY, false, false)
            }
            MotionEvent.ACTION_UP -> {
                activity.movePosition(0f, true, true)
                activity.movePosition(0f, false, true)
            }
        }
        lastX = event.x
        lastY = event.y
        return false
    }
}
