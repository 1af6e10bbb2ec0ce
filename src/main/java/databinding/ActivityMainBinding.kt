package databinding

import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import newborder.photo.social.mi.other.ExportLayout
import newborder.photo.social.mi.other.MyImageView
import newborder.photo.social.mi.view.TextViewSemiBold

class ActivityMainBinding(
    val root: ConstraintLayout,
    val playButton: AppCompatImageView,
    val previewImage: MyImageView,
    val mediaContainer: FrameLayout,
    val controlPanel: ControlPanelBinding,
    val fragmentContainer: FrameLayout,
    val exportLayout: ExportLayout,
    val overlayContainer: FrameLayout,
    val ratioList: RecyclerView,
    val ratioText: TextViewSemiBold,
    val backgroundView: AppCompatImageView
)
