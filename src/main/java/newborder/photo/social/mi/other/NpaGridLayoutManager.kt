package newborder.photo.social.mi.other

import androidx.recyclerview.widget.GridLayoutManager

/** A grid of [SPAN_COUNT] columns without predictive item animations, which break on whole-list reloads. */
class NpaGridLayoutManager : GridLayoutManager(null, SPAN_COUNT) {
    override fun supportsPredictiveItemAnimations() = false

    companion object {
        const val SPAN_COUNT = 3
    }
}
