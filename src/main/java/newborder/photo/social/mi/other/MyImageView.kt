package newborder.photo.social.mi.other

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class MyImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs)
