package newborder.photo.social.mi.other

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** Holds the still preview of the chosen media, sized to the aspect ratio. */
class ExportLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
