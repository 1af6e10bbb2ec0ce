/*
 * Small view helpers for the main screen and the media grid.
 */
package newborder.photo.social.mi.other

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import newborder.photo.social.mi.model.MediaItem

/**
 * The two-argument constructors let these views be inflated from XML layouts.
 */
class ExportLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)

class MyImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs)

class GridSpacingDecoration : RecyclerView.ItemDecoration() {
    var horizontalSpacing = 0
    var verticalSpacing = 0

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Each side gets half the spacing. With a spacing of 10, neighbours end up 5 + 5 = 10
        // apart and the outer edges get 5.
        outRect.set(horizontalSpacing / 2, verticalSpacing / 2, horizontalSpacing / 2, verticalSpacing / 2)
    }
}

/** Newest first. */
class MediaDateComparator : Comparator<MediaItem> {
    /**
     * Comparing b before a gives descending order. A dateAdded that is not a whole number makes
     * toLong throw.
     */
    override fun compare(a: MediaItem, b: MediaItem) = b.dateAdded.toLong().compareTo(a.dateAdded.toLong())
}

/** A grid of [SPAN_COUNT] columns without predictive item animations, which break on whole-list reloads. */
class NpaGridLayoutManager : GridLayoutManager(null, SPAN_COUNT) {
    override fun supportsPredictiveItemAnimations() = false

    companion object {
        const val SPAN_COUNT = 3
    }
}
