package tasks

import android.view.View
import common.BorderSettings
import newborder.photo.social.mi.R
import newborder.photo.social.mi.activity.MainActivity
import kotlin.math.roundToInt

/** One step of the held control: margin and radius up or down, or the picture moved. */
class ControlTouchCallback(private val activity: MainActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        val settings = BorderSettings.current
        val margin = ((1f - settings.scaleX) * 100).roundToInt()
        val radius = Math.round(settings.cornerRadius * 10) / 10f
        when (view.id) {
            R.id.button_margin_decrease -> activity.setMargin(maxOf(margin - 1, 0))
            R.id.button_margin_increase -> activity.setMargin(minOf(margin + 1, MAX_MARGIN))
            R.id.button_radius_decrease -> activity.setRadius(maxOf(radius - RADIUS_STEP, 0f))
            R.id.button_radius_increase -> activity.setRadius(minOf(radius + RADIUS_STEP, 3f))
            R.id.button_move_left -> activity.movePosition(-MOVE_STEP, true, true)
            R.id.button_move_right -> activity.movePosition(MOVE_STEP, true, true)
            R.id.button_move_up -> activity.movePosition(-MOVE_STEP, false, true)
            R.id.button_move_down -> activity.movePosition(MOVE_STEP, false, true)
        }
    }

    companion object {
        const val MAX_MARGIN = 50
        const val RADIUS_STEP = 0.1f
        const val MOVE_STEP = 5f
    }
}
