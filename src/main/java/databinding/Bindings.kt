/*
 * Plain holders for views that were found elsewhere; they hold no logic. Every view is passed in
 * by position, so argument order must match the declared order.
 */
package databinding

import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import newborder.photo.social.mi.other.ExportLayout
import newborder.photo.social.mi.other.MyImageView
import newborder.photo.social.mi.view.TextViewRegular
import newborder.photo.social.mi.view.TextViewSemiBold

/**
 * The main screen's views. backgroundView is the view ImageColorChangeListener repaints to match
 * the GL clear colour, and controlPanel groups the editing controls.
 */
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

/**
 * The editing controls: step buttons for radius, margin and position, the colour list, the loading
 * views, and the labels for the radius and margin values.
 */
class ControlPanelBinding(
    val btnSelectAspect: AppCompatImageView,
    val btnColorPicker: AppCompatImageView,
    val btnRadiusDecrease: AppCompatImageView,
    val btnRadiusIncrease: AppCompatImageView,
    val btnMarginDecrease: AppCompatImageView,
    val btnMarginIncrease: AppCompatImageView,
    val btnMoveDown: AppCompatImageView,
    val btnMoveLeft: AppCompatImageView,
    val btnMoveRight: AppCompatImageView,
    val btnMoveUp: AppCompatImageView,
    val btnGallery: AppCompatImageView,
    val btnPosition: AppCompatImageView,
    val btnRemoveAds: AppCompatImageView,
    val btnSave: TextViewSemiBold,
    val btnSettings: AppCompatImageView,
    val loadingContainer: FrameLayout,
    val optionsContainer: FrameLayout,
    val progressBar: ProgressBar,
    val colorList: RecyclerView,
    val marginValueText: TextViewRegular,
    val radiusValueText: TextViewRegular
)
