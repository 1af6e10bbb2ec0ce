/*
 * Runs the main editing screen. It builds the view bindings by hand from the inflated layout and
 * loads a bundled start image, a picked image or a video into an OpenGL view. That view sits
 * inside a container sized to the saved aspect ratio. Margin, corner radius, position and
 * background color are applied live and written to shared preferences. Bitmaps are decoded in
 * coroutines on the IO dispatcher and handed back to the main thread through helper objects that
 * call into this activity. Export results come back through ResultHandler, which dismisses the
 * shared loading dialog and opens the result fragment on success.
 */
package newborder.photo.social.mi.activity

import adapter.AspectRatioAdapter
import adapter.ColorAdapter
import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callbacks.GrantedCallback
import com.bumptech.glide.Glide
import com.zipoapps.ads.PhShimmerBannerAdView
import com.zipoapps.permissions.MultiplePermissionsRequester
import common.AspectRatio
import common.BorderSettings
import common.GlScaleFilter
import common.MyPreferenceManager
import common.OnMediaChangeListener
import common.PreferenceKey
import common.RepeatTouchListener
import config.Configuration
import config.Preferences
import databinding.ActivityMainBinding
import databinding.ControlPanelBinding
import dialogs.RateCompletionCallback
import fragment.ColorPickerFragment
import fragment.ResultFragment
import gl.GlImageExporter
import gl.GlImageView
import graphics.Colors
import graphics.SizeCalculator
import helpers.BackStackHelper
import helpers.PermissionDeniedCallback
import helpers.PermissionPermanentlyDeniedCallback
import items.AspectRatioItem
import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.ImageColorChangeListener
import listeners.VideoSurfaceListener
import logging.Logger
import newborder.photo.social.mi.R
import newborder.photo.social.mi.model.ColorModel
import newborder.photo.social.mi.other.ExportLayout
import newborder.photo.social.mi.other.MyImageView
import newborder.photo.social.mi.view.TextViewBold
import newborder.photo.social.mi.view.TextViewRegular
import newborder.photo.social.mi.view.TextViewSemiBold
import premium.HappyMomentTask
import premium.PremiumManager
import purchase.PurchaseScreen
import rating.RateHelper
import render.ImageTransform
import render.VideoPlayer
import runnables.HideProgressRunnable
import runnables.MainScreenRunnable
import runnables.OpenLibraryRunnable
import runnables.SetupGlViewRunnable
import settings.SettingsConfig
import tasks.BitmapApplier
import tasks.AssetBitmapDecoder
import tasks.ControlTouchCallback
import tasks.PreviewTouchListener
import tasks.SaveImageTask
import tasks.UriBitmapDecoder
import utils.AppUtils
import viewutils.ViewBindingUtils

/**
 * The activity is its own CoroutineScope, so a bare launch inside it runs on coroutineContext (IO
 * dispatcher plus a supervisor job) and not on lifecycleScope; that scope is cancelled in
 * onDestroy.
 */
class MainActivity : AppCompatActivity(), View.OnClickListener, OnMediaChangeListener, CoroutineScope {

    /**
     * Assigned in onCreate before any click can reach requestStoragePermissions. The same
     * requester is reused for every request, and its three callbacks are reassigned each time.
     */
    lateinit var permissionsRequester: MultiplePermissionsRequester

    /**
     * Shared border state. setMargin writes its scale values, and every new GlScaleFilter is
     * seeded from them, so a rebuilt view keeps the last margin.
     */
    private val borderSettings: BorderSettings = BorderSettings.current
    lateinit var binding: ActivityMainBinding
    lateinit var controlPanelBinding: ControlPanelBinding
    /**
     * Built once in onCreate with cancel-on-touch and back dismissal turned off. Only code closes
     * it, and each ResultHandler callback dismisses it first.
     */
    var loadingDialog: Dialog? = null
    var colorAdapter: ColorAdapter? = null
    /**
     * Filled in onCreate with exactly 36 palette colors, none selected.
     */
    val colorModels: ArrayList<ColorModel> = ArrayList()
    private val defaultImageName = "img_start.jpg"

    /**
     * showDefaultImage checks this to skip decoding and go straight to rebuilding the GL view;
     * setupGlView hands it to the new view.
     */
    var sourceBitmap: Bitmap? = null
    /**
     * Shared transform holding the image offsets, their bounds and the RGBA background color array
     * used when GL views are created.
     */
    private val imageTransform = ImageTransform.getInstance()
    private var resultUri: Uri? = null
    var videoPlayer: VideoPlayer? = null
    private lateinit var myPreferenceManager: MyPreferenceManager
    /**
     * Set together with mediaUri in onMediaSelected; doLoadMedia reads both to choose the video
     * path or the image path.
     */
    private var isVideo: Boolean = false
    /**
     * When this is null, doLoadMedia falls back to the bundled start image.
     */
    var mediaUri: Uri? = null
    /**
     * Replaced every time a GL view is built; setMargin rescales it live through this reference.
     */
    private var glFilter: GlScaleFilter? = null
    var glView: GlImageView? = null

    /**
     * Using the IO dispatcher makes launch run on a background thread by default. With the
     * SupervisorJob, one failing child coroutine does not cancel the others.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    private var adapter: AspectRatioAdapter? = null
    /**
     * Holds one item per AspectRatio entry, in declaration order; the entry equal to the saved
     * ratio starts selected.
     */
    private val aspectRatioItems = ArrayList<AspectRatioItem>()
    /**
     * Handles a tap on a ratio: it reselects, hides the list, saves the ratio key and calls
     * updateAspectRatio(true), which resizes the containers and reloads the current media.
     */
    private val aspectItemClickListener = object : AspectRatioAdapter.OnItemClickListener {
        override fun onItemClick(position: Int) {
            // Selects only the tapped index. An out-of-range position leaves every item
            // unselected, and the guard below then skips the rest.
            for (i in aspectRatioItems.indices) aspectRatioItems[i].isSelected = (i == position)
            adapter?.notifyDataSetChanged()
            if (position < aspectRatioItems.size) {
                binding.ratioList.visibility = View.INVISIBLE
                binding.ratioList.startAnimation(
                    AnimationUtils.loadAnimation(
                        this@MainActivity,
                        R.anim.to_right_fast
                    )
                )

                controlPanelBinding.btnSelectAspect.isSelected = false

                val ratio = aspectRatioItems[position].ratio
                // apply updates the in-memory preferences immediately and writes to disk in the
                // background, so the resize that follows runs with the new ratio stored.
                myPreferenceManager.preferences.edit()
                    .putString(PreferenceKey.ASPECT_RATIO.toString(), ratio.key).apply()
                updateAspectRatio(true)
            }
        }
    }

    /**
     * A single instance is shared by the eight margin, radius and move buttons registered in
     * onCreate.
     */
    private val touchListener = RepeatTouchListener(ControlTouchCallback(this))

    val exportListener = object {}

    /**
     * Runs action at once if storage or media access is already held. Otherwise it points the
     * shared requester's callbacks at this action and shows the system request.
     */
    fun requestStoragePermissions(action: () -> Unit) {
        // Permission tiers: API 34+ adds the partial-selection permission, API 33 uses the
        // granular image and video permissions, API 30 to 32 asks only to read, and older versions
        // ask to read and write.
        val permissions = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
            )
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO
            )
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            else -> arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        // Check if all permissions are already granted; partial media access counts as granted
        val allGranted = permissions.all {
            // Partial access counts as granted. On API 34, if only READ_MEDIA_VISUAL_USER_SELECTED
            // is held, the image and video entries pass through this second clause and the
            // user-selected entry passes itself. So action runs without a prompt.
            AppUtils.hasPermission(this, it) ||
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                            it in arrayOf(
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO
                    ) && AppUtils.hasPermission(this, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED))
        }

        if (allGranted) {
            action()
        } else {
            val requester = permissionsRequester
            // Each assignment replaces whatever callback an earlier call set, so only the latest
            // action runs when the grant arrives.
            requester.onGranted = GrantedCallback(action)
            requester.onDenied = PermissionDeniedCallback(this, requester)
            requester.onPermanentlyDenied = PermissionPermanentlyDeniedCallback(this)
            requester.request()
        }
    }

    /**
     * Order matters here. The bindings must exist before updateAspectRatio, the listeners and the
     * media load all read them, and setContentView follows right after the bindings are built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the same API-level tiers as requestStoragePermissions, so the requester created
        // here asks for the same set that method checks.
        val permissions = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
            )
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO
            )
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            else -> arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        permissionsRequester = MultiplePermissionsRequester(this, *permissions)

        // The preference manager is created once per process and shared by later activity
        // instances; MODE_PRIVATE keeps the preferences file private to the app.
        if (MyPreferenceManager.instance == null) {
            val manager = MyPreferenceManager()
            manager.preferences = getSharedPreferences(packageName, Context.MODE_PRIVATE)
            MyPreferenceManager.instance = manager
        }
        myPreferenceManager = MyPreferenceManager.instance

        val dialogView = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(2131558473, null)
        // The dialog has no title and cannot be dismissed by touching outside or by the back key;
        // only code can close it.
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogView)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        // The transparent window background leaves only the inflated layout's own drawing visible
        // around the dialog content.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        loadingDialog = dialog

        // Returns Nothing, so every Elvis branch below aborts onCreate with a NullPointerException
        // that names the missing resource instead of continuing with a null view.
        fun missingView(parent: View, id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + parent.resources.getResourceName(id))

        val rootView = layoutInflater.inflate(2131558429, null, false)
        // Some lookups discard their result; they still serve to throw at once if the view is
        // absent from the layout.
        ViewBindingUtils.findChildViewById(2131361969, rootView) as PhShimmerBannerAdView?
            ?: missingView(rootView, 2131361969)
        val playButton = ViewBindingUtils.findChildViewById(2131362217, rootView) as AppCompatImageView?
            ?: missingView(rootView, 2131362217)
        val previewImage = ViewBindingUtils.findChildViewById(2131362218, rootView) as MyImageView?
            ?: missingView(rootView, 2131362218)
        ViewBindingUtils.findChildViewById(2131362242, rootView) as ConstraintLayout?
            ?: missingView(rootView, 2131362242)
        val mediaContainer = ViewBindingUtils.findChildViewById(2131362243, rootView) as FrameLayout?
            ?: missingView(rootView, 2131362243)
        val controlPanelView = ViewBindingUtils.findChildViewById(2131362244, rootView)
            ?: missingView(rootView, 2131362244)

        // Control-panel children are looked up under controlPanelView, not under the root.
        val btnSelectAspect = ViewBindingUtils.findChildViewById(2131361999, controlPanelView) as AppCompatImageView?
            ?: missingView(controlPanelView, 2131361999)
        val btnColorPicker = ViewBindingUtils.findChildViewById(2131362001, controlPanelView) as AppCompatImageView?
            ?: missingView(controlPanelView, 2131362001)
        val btnRadiusDecrease = ViewBindingUtils.findChildViewById(2131362002, controlPanelView) as AppCompatImageView?
            ?: missingView(controlPanelView, 2131362002)
        val btnRadiusIncrease = ViewBindingUtils.findChildViewById(2131362003, controlPanelView) as AppCompatImageView?
            ?: missingView(controlPanelView, 2131362003)
        val btnMarginDecrease = ViewBindingUtils.findChildViewById(2131362004, controlPanelView) as AppCompatImageView?
            ?: missingView(controlPanelView, 2131362004)
        val btnMarginIncrease = ViewBindingUtils.findChildViewById(2131362005, controlPanelView) as AppCompatImageView?
            ?: missingView(controlPanelView, 2131362005)
        val btnMoveDown = ViewBindingUtils.findChildViewById(2131362007, controlPanelView) as AppCompatImageView?
            ?: missingView(controlPanelView, 2131362007)
        val btnMoveLeft = ViewBindingUtils.findChildViewById(2131362008, controlPanelView) as AppCompatImageView?
            ?: missingView(controlPanelView, 2131362008)
        val btnMoveRight = ViewBindingUtils.findChildViewById(2131362009, controlPanelView) as AppCompatImageView?
            ?: missingView(controlPanelView, 2131362009)
        val btnMoveUp = ViewBindingUtils.findChildViewById(2131362010, controlPanelView) as AppCompatImageView?
            ?: missingView(controlPanelView, 2131362010)
        val btnGallery = ViewBindingUtils.findChildViewById(2131362011, controlPanelView) as AppCompatImageView?
            ?: missingView(controlPanelView, 2131362011)
        val btnPosition = ViewBindingUtils.findChildViewById(2131362012, controlPanelView) as AppCompatImageView?
            ?: missingView(controlPanelView, 2131362012)
        val btnRemoveAds = ViewBindingUtils.findChildViewById(2131362014, controlPanelView) as AppCompatImageView?
            ?: missingView(controlPanelView, 2131362014)
        val btnSave = ViewBindingUtils.findChildViewById(2131362015, controlPanelView) as TextViewSemiBold?
            ?: missingView(controlPanelView, 2131362015)
        val btnSettings = ViewBindingUtils.findChildViewById(2131362017, controlPanelView) as AppCompatImageView?
            ?: missingView(controlPanelView, 2131362017)
        ViewBindingUtils.findChildViewById(2131362053, controlPanelView) as ConstraintLayout?
            ?: missingView(controlPanelView, 2131362053)
        val loadingContainer = ViewBindingUtils.findChildViewById(2131362241, controlPanelView) as FrameLayout?
            ?: missingView(controlPanelView, 2131362241)
        ViewBindingUtils.findChildViewById(2131362249, controlPanelView) as ConstraintLayout?
            ?: missingView(controlPanelView, 2131362249)
        val optionsContainer = ViewBindingUtils.findChildViewById(2131362281, controlPanelView) as FrameLayout?
            ?: missingView(controlPanelView, 2131362281)
        val progressBar = ViewBindingUtils.findChildViewById(2131362451, controlPanelView) as ProgressBar?
            ?: missingView(controlPanelView, 2131362451)
        val colorList = ViewBindingUtils.findChildViewById(2131362498, controlPanelView) as RecyclerView?
            ?: missingView(controlPanelView, 2131362498)
        ViewBindingUtils.findChildViewById(2131362653, controlPanelView) as TextViewBold?
            ?: missingView(controlPanelView, 2131362653)
        ViewBindingUtils.findChildViewById(2131362659, controlPanelView) as TextViewBold?
            ?: missingView(controlPanelView, 2131362659)
        val marginValueText = ViewBindingUtils.findChildViewById(2131362660, controlPanelView) as TextViewRegular?
            ?: missingView(controlPanelView, 2131362660)
        ViewBindingUtils.findChildViewById(2131362663, controlPanelView) as TextViewBold?
            ?: missingView(controlPanelView, 2131362663)
        ViewBindingUtils.findChildViewById(2131362664, controlPanelView) as TextViewBold?
            ?: missingView(controlPanelView, 2131362664)
        val radiusValueText = ViewBindingUtils.findChildViewById(2131362665, controlPanelView) as TextViewRegular?
            ?: missingView(controlPanelView, 2131362665)
        // This cast throws ClassCastException if the panel view is of another type; its result is
        // not kept.
        controlPanelView as NestedScrollView
        // Every argument is positional, so this order must match ControlPanelBinding's parameter
        // order exactly.
        val controlPanel = ControlPanelBinding(
            btnSelectAspect, btnColorPicker, btnRadiusDecrease,
            btnRadiusIncrease, btnMarginDecrease, btnMarginIncrease, btnMoveDown, btnMoveLeft,
            btnMoveRight, btnMoveUp, btnGallery, btnPosition, btnRemoveAds,
            btnSave, btnSettings, loadingContainer, optionsContainer, progressBar,
            colorList, marginValueText, radiusValueText
        )

        val fragmentContainer = ViewBindingUtils.findChildViewById(2131362247, rootView) as FrameLayout?
            ?: missingView(rootView, 2131362247)
        val exportLayout = ViewBindingUtils.findChildViewById(2131362250, rootView) as ExportLayout?
            ?: missingView(rootView, 2131362250)
        val overlayContainer = ViewBindingUtils.findChildViewById(2131362251, rootView) as FrameLayout?
            ?: missingView(rootView, 2131362251)
        val ratioList = ViewBindingUtils.findChildViewById(2131362497, rootView) as RecyclerView?
            ?: missingView(rootView, 2131362497)
        val ratioText = ViewBindingUtils.findChildViewById(2131362654, rootView) as TextViewSemiBold?
            ?: missingView(rootView, 2131362654)
        val backgroundView = ViewBindingUtils.findChildViewById(2131362676, rootView) as AppCompatImageView?
            ?: missingView(rootView, 2131362676)

        val root = rootView as ConstraintLayout
        // These arguments are positional too and must follow ActivityMainBinding's parameter
        // order.
        binding = ActivityMainBinding(
            root, playButton, previewImage,
            mediaContainer, controlPanel, fragmentContainer, exportLayout, overlayContainer,
            ratioList, ratioText, backgroundView
        )
        controlPanelBinding = controlPanel
        setContentView(root)

        colorModels.clear()
        // Reads indices 0 through 35, so Colors.PALETTE needs at least 36 entries or this throws
        // IndexOutOfBoundsException.
        for (i in 0 until 36) {
            colorModels.add(ColorModel().apply {
                this.color = Colors.PALETTE[i]
                this.isSelected = false
            })
        }

        // Sizes the containers from the saved ratio without loading anything, because the intent
        // handling just below starts the first media load.
        updateAspectRatio(false)
        controlPanelBinding.btnGallery.setOnClickListener(this)
        controlPanelBinding.btnSave.setOnClickListener(this)
        controlPanelBinding.btnSettings.setOnClickListener(this)
        controlPanelBinding.btnRemoveAds.setOnClickListener(this)
        controlPanelBinding.btnColorPicker.setOnClickListener(this)
        controlPanelBinding.btnSelectAspect.setOnClickListener(this)
        binding.playButton.setOnClickListener(this)
        // bringToFront moves the play button to the end of its parent's child order, so it draws
        // above its sibling views.
        binding.playButton.bringToFront()
        binding.mediaContainer.setOnClickListener(this)
        // The step buttons get the shared touch listener instead of a click listener.
        controlPanelBinding.btnMarginIncrease.setOnTouchListener(touchListener)
        controlPanelBinding.btnMoveUp.setOnTouchListener(touchListener)
        controlPanelBinding.btnRadiusDecrease.setOnTouchListener(touchListener)
        controlPanelBinding.btnMoveDown.setOnTouchListener(touchListener)
        controlPanelBinding.btnMarginDecrease.setOnTouchListener(touchListener)
        controlPanelBinding.btnMoveRight.setOnTouchListener(touchListener)
        controlPanelBinding.btnRadiusIncrease.setOnTouchListener(touchListener)
        controlPanelBinding.btnMoveLeft.setOnTouchListener(touchListener)
        controlPanelBinding.btnPosition.setOnClickListener(this)

        // If the intent carries a media_path extra, that media is loaded with its is_video flag
        // (default false). Without the extra, the start image is shown. onMediaSelected returns
        // Unit, so the Elvis branch fires only when the extra is missing.
        intent.getParcelableExtra<Uri>("media_path")?.let { uri ->
            onMediaSelected(uri, intent.getBooleanExtra("is_video", false))
        } ?: showDefaultImage()

        // The progress bar stays visible for 800 ms for premium users and 3000 ms for everyone
        // else before HideProgressRunnable runs.
        val keepScreenDuration: Long = if (AppUtils.isPremium()) 800L else 3000L
        controlPanelBinding.progressBar.visibility = View.VISIBLE
        controlPanelBinding.loadingContainer.postDelayed(
            HideProgressRunnable(this),
            keepScreenDuration
        )
        binding.mediaContainer.setOnTouchListener(PreviewTouchListener(this))

        aspectRatioItems.clear()
        for (ratio in AspectRatio.entries) {
            aspectRatioItems.add(AspectRatioItem(ratio, ratio == myPreferenceManager.getAspectRatio()))
        }

        // Divides the screen width evenly so every ratio fits in one row; for example, 1080 px
        // across six entries gives 180 px per item.
        val targetWidth = resources.displayMetrics.widthPixels / aspectRatioItems.size
        val ratioAdapter = AspectRatioAdapter()
        ratioAdapter.items = aspectRatioItems
        ratioAdapter.itemWidth = targetWidth
        adapter = ratioAdapter
        ratioAdapter.itemClickListener = aspectItemClickListener
        binding.ratioList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.ratioList.adapter = adapter

        // MainScreenRunnable runs on the main looper 300 ms after onCreate.
        Handler(Looper.getMainLooper()).postDelayed(MainScreenRunnable(this), 300L)
        PremiumManager.getInstance().analytics.logEvent("main_screen")
    }

    /**
     * Marks a pending happy moment on the session state and starts HappyMomentTask in
     * lifecycleScope, so it stops with the activity's lifecycle. It then adds ResultFragment with
     * the uri string and the video flag. The fragment goes on the back stack under "result" so
     * that the back key pops it.
     */
    private fun showResultFragment(activity: MainActivity, uri: Uri, isVideo: Boolean) {
        PremiumManager.getInstance().sessionState.happyMomentRequested = true
        Logger.d("onHappyMoment: Activity=%s", "MainActivity")
        val premiumManager = PremiumManager.getInstance()
        premiumManager.sessionState.happyMomentPending = true
        activity.lifecycleScope.launch(block = HappyMomentTask(800, premiumManager, activity, -1, null))

        val bundle = Bundle()
        bundle.putString("result", uri.toString())
        bundle.putBoolean("isVideo", isVideo)
        val fragment: Fragment = ResultFragment()
        fragment.arguments = bundle
        val transaction = activity.supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
        transaction.add(R.id.result_fragment, fragment, "result")
        transaction.addToBackStack("result")
        // commitAllowingStateLoss lets the transaction run even after onSaveInstanceState; the
        // fragment may then be missing if the state is later restored.
        transaction.commitAllowingStateLoss()
        PremiumManager.getInstance().analytics.logEvent("image_saved")
    }

    /**
     * Hides the play button only when no video player exists, then shows the live container in
     * place of the export layout.
     */
    override fun showPlaceholder() {
        videoPlayer ?: run { binding.playButton.visibility = View.GONE }
        binding.mediaContainer.visibility = View.VISIBLE
        binding.exportLayout.visibility = View.INVISIBLE
    }

    /**
     * Shows the given media as a static Glide preview inside the export layout. For video,
     * playback is paused and the play button is shown.
     */
    override fun showMedia(mediaUri: Uri, isVideo: Boolean) {
        binding.mediaContainer.visibility = View.GONE
        binding.exportLayout.visibility = View.VISIBLE
        if (isVideo) {
            binding.playButton.visibility = View.VISIBLE
            videoPlayer?.mediaPlayer?.let { if (it.isPlaying) it.pause() }
        } else {
            binding.playButton.visibility = View.INVISIBLE
        }
        Glide.with(this).load(mediaUri).fitCenter().into(binding.previewImage)
    }

    /**
     * Records the uri and type that doLoadMedia will read and shows the loading dialog. It then
     * switches back to the live container before the view is rebuilt.
     */
    override fun onMediaSelected(mediaUri: Uri, isVideo: Boolean) {
        binding.playButton.visibility = if (isVideo) View.VISIBLE else View.INVISIBLE
        this.mediaUri = mediaUri
        this.isVideo = isVideo

        loadingDialog?.show()
        binding.exportLayout.visibility = View.INVISIBLE
        binding.mediaContainer.visibility = View.VISIBLE
        doLoadMedia()
    }

    /**
     * Dispatches on the clicked view's id; an id matching no branch is ignored.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.button_galley -> {
                // Opening the library waits for the storage permission, then runs on the fragment
                // container's message queue.
                requestStoragePermissions {
                    binding.fragmentContainer.post(OpenLibraryRunnable(this))
                }
            }

            // Without a video player, the image is exported by SaveImageTask on a fresh GL view in
            // this activity's IO scope. With a player that can export, the screen is kept on and
            // the MediaPlayer is stopped, released and nulled so later pause and play checks skip
            // it; the export then starts. If the player cannot export, the user gets an error
            // alert instead.
            R.id.button_camera -> {
                requestStoragePermissions {
                    val player = videoPlayer
                    if (player == null) {
                        loadingDialog?.show()
                        val exporter = GlImageExporter(GlImageView(this))
                        launch(block = SaveImageTask(this, exporter))
                    } else {
                        val activity = player.activity
                        if (player.isExportable) {
                            // The screen is kept on while the video is exported
                            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                            player.mediaPlayer?.stop()
                            player.mediaPlayer?.release()
                            player.mediaPlayer = null
                            player.export(2048.0f)
                        } else {
                            AlertDialog.Builder(activity).setMessage(activity.getString(R.string.share_error))
                                .setPositiveButton(android.R.string.ok, null).show()
                        }
                        // The loading dialog is shown only when the export actually started; the
                        // error alert path leaves it hidden.
                        if (player.isExportable) {
                            loadingDialog?.show()
                        }
                    }
                }
            }

            R.id.exit_layout -> {
                // The settings screen receives this config as intent extras: two strings, a run of
                // nulls and a true flag, all passed by position.
                val config = SettingsConfig(
                    getString(R.string.sorry), getString(R.string.sorry_desc),
                    null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null,
                    true, null
                )
                val intent = Intent(this@MainActivity, SettingsActivity::class.java)
                intent.putExtras(config.toBundle())
                startActivity(intent)
            }

            // Opens the purchase screen tagged with its source.
            R.id.button_ratio -> {
                PremiumManager.getInstance()
                PurchaseScreen.show(this, "from_main_bottom_bar", -1)
            }

            // Zeroes both the saved and the live offsets. Since movePosition clamps to plus or
            // minus half the bounds, zero is the middle of that range.
            R.id.button_position -> {
                myPreferenceManager.putFloat(PreferenceKey.POSITION_X.toString(), 0F)
                myPreferenceManager.putFloat(PreferenceKey.POSITION_Y.toString(), 0F)
                imageTransform.offsetX = 0F
                imageTransform.offsetY = 0F
            }

            // The color picker is premium-only; others are sent to the purchase screen tagged
            // "color_picker".
            R.id.button_color_picker -> if (AppUtils.isPremium()) {
                val colorPickerFragment = ColorPickerFragment()
                val transaction = supportFragmentManager.beginTransaction()
                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                transaction.add(R.id.color_picker_fragment, colorPickerFragment, "color_picker")
                transaction.addToBackStack("color_picker")
                transaction.commitAllowingStateLoss()
            } else {
                PremiumManager.getInstance()
                PurchaseScreen.show(this, "color_picker", -1)
            }

            // Toggles playback. The button shows while paused and hides while playing. If the
            // MediaPlayer was released by an export, the button is just made visible, and with no
            // video player nothing happens.
            R.id.button_share, R.id.video_play -> {
                videoPlayer?.let { player ->
                    var visibility = View.VISIBLE
                    val mediaPlayer = player.mediaPlayer
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying) {
                            mediaPlayer.pause()
                        } else {
                            mediaPlayer.start()
                            visibility = View.GONE
                        }
                    }
                    binding.playButton.visibility = visibility
                }
            }

            // Toggles the ratio list with slide animations; the aspect button's selected state
            // then mirrors whether the list is visible.
            R.id.button_select_aspect -> {
                if (binding.ratioList.visibility == View.VISIBLE) {
                    binding.ratioList.visibility = View.INVISIBLE
                    binding.ratioList.startAnimation(
                        AnimationUtils.loadAnimation(
                            this,
                            R.anim.to_right_fast
                        )
                    )
                } else {
                    binding.ratioList.visibility = View.VISIBLE
                    binding.ratioList.startAnimation(
                        AnimationUtils.loadAnimation(
                            this,
                            R.anim.from_right_fast
                        )
                    )
                }
                controlPanelBinding.btnSelectAspect.isSelected = binding.ratioList.visibility == View.VISIBLE
            }
        }
    }

    /**
     * Cancelling the context's job cancels every coroutine this activity started with launch, such
     * as pending decodes and image exports.
     */
    override fun onDestroy() {
        this.videoPlayer?.release()
        coroutineContext.cancel()
        super.onDestroy()
    }

    /**
     * Fragments are popped first. Only with an empty stack does the rate-dialog decision run. For
     * example, with RATE_US_ON_EXIT enabled and mode VALIDATE_INTENT, the dialog appears only if
     * the stored rate_intent is "positive". Mode ALL always shows it and NONE never does. When the
     * dialog is shown, the activity does not finish here; otherwise backPressHandler decides
     * whether to exit.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.popBackStackImmediate()) {
            BackStackHelper.onPopped(this)
            return
        }

        val premiumManager = PremiumManager.getInstance()
        val rateHelper = premiumManager.rateHelper
        val configuration = rateHelper.configuration
        val showRateDialog = if (configuration.isEnabled(Configuration.RATE_US_ON_EXIT)) {
            when (configuration.get(Configuration.RATE_US_MODE)) {
                RateHelper.RateMode.VALIDATE_INTENT ->
                    Preferences.Reader.getString(rateHelper.preferences, "rate_intent", "") == "positive"
                RateHelper.RateMode.ALL -> true
                RateHelper.RateMode.NONE -> false
            }
        } else {
            false
        }

        var exit = false
        if (showRateDialog) {
            RateHelper.showRateDialog(this, RateCompletionCallback(this))
        } else {
            exit = premiumManager.backPressHandler.shouldExit(this)
        }
        if (exit) {
            super.onBackPressed()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // popBackStack is asynchronous and removes only the top entry before the new media starts
        // loading.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        }
        // An intent without media_path leaves the current media in place.
        intent.getParcelableExtra<Uri>("media_path")?.let { uri ->
            onMediaSelected(uri, intent.getBooleanExtra("is_video", false))
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses playback when the screen leaves the foreground; resuming is left to the play
        // button.
        videoPlayer?.mediaPlayer?.let { if (it.isPlaying) it.pause() }
    }

    override fun onResume() {
        super.onResume()
        // Re-checked on every resume, so a purchase made on another screen hides the remove-ads
        // button on return.
        controlPanelBinding.btnRemoveAds.visibility = if (!AppUtils.isPremium()) View.VISIBLE else View.GONE
    }

    /**
     * Rebuilds the GL view on the main thread if a bitmap is already decoded; otherwise it decodes
     * the bundled start image in the background.
     */
    fun showDefaultImage() {
        if (sourceBitmap != null) {
            Handler(Looper.getMainLooper()).post(SetupGlViewRunnable(this))
        } else {
            loadingDialog?.show()
            launch {
                loadDefaultImage(defaultImageName)
            }
        }
    }

    // Decodes the asset off the main thread, then applies the bitmap on the main thread
    private suspend fun loadDefaultImage(imageName: String) {
        // The decoder object serves as the suspend block, so decoding runs on IO; BitmapApplier
        // then runs on Main, where views may be touched.
        val bitmap: Bitmap = withContext(Dispatchers.IO, AssetBitmapDecoder(this, imageName))
        withContext(Dispatchers.Main, BitmapApplier(bitmap, this))
    }

    /**
     * Video rebuilds the GL view at once and routes its surface events to VideoSurfaceListener. An
     * image releases any player and decodes the uri in the background. A null uri falls back to
     * the start image.
     */
    fun doLoadMedia() {
        if (mediaUri != null) {
            if (isVideo) {
                // The old view and player are torn down before the new view is added, so only one
                // GL view lives in the container.
                binding.mediaContainer.removeAllViews()
                videoPlayer?.release()
                videoPlayer = null
                val view = GlImageView(this).apply {
                    setBackgroundColor(imageTransform.backgroundColor)
                }
                glView = view
                binding.mediaContainer.addView(view, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
                glView?.setSurfaceListener(VideoSurfaceListener(this))
                glView?.setOnColorChanged(ImageColorChangeListener(this))
                glView?.onResume()
                val filter = GlScaleFilter()
                glFilter = filter
                filter.setScale(borderSettings.scaleX, borderSettings.scaleY)
                glView?.setGlFilter(filter)
            } else {
                videoPlayer?.release()
                videoPlayer = null
                loadingDialog?.show()
                launch {
                    // mediaUri is read when the coroutine runs. If a newer selection lands first,
                    // the newer uri is decoded.
                    val uri = mediaUri
                    if (uri != null) {
                        loadBitmapFromUri(uri)
                    }
                }
            }
        } else {
            showDefaultImage()
        }
    }

    // Decodes the uri off the main thread, then applies the bitmap on the main thread
    private suspend fun loadBitmapFromUri(requestedUri: Uri) {
        val bitmap: Bitmap = withContext(Dispatchers.IO, UriBitmapDecoder(this, requestedUri))
        withContext(Dispatchers.Main, BitmapApplier(bitmap, this))
    }

    /**
     * Replaces any view in the container with a new GlImageView. The new view shows sourceBitmap
     * on the transform's background color, with a scale filter seeded from the current border
     * settings. It touches views, so it must run on the main thread, as showDefaultImage ensures
     * by posting it.
     */
    fun setupGlView() {
        sourceBitmap?.let {
            SizeCalculator.fitSize(
                it.width,
                it.height,
                0,
                binding.mediaContainer.width,
                binding.mediaContainer.height
            )
        }

        binding.mediaContainer.removeAllViews()

        val view = GlImageView(this).apply {
            setBackgroundColor(imageTransform.backgroundColor)
            setImageBitmap(sourceBitmap)
            setOnColorChanged(ImageColorChangeListener(this@MainActivity))
        }
        glView = view
        binding.mediaContainer.addView(view, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        glView?.onResume()
        val filter = GlScaleFilter()
        glFilter = filter
        filter.setScale(borderSettings.scaleX, borderSettings.scaleY)
        glView?.setGlFilter(filter)
    }

    /**
     * Fills the transform's RGBA array with channels scaled to 0..1, then saves the color without
     * alpha. For 0xFF336699 the array becomes 0.2, 0.4, 0.6, 1.0, and the stored string is
     * "#336699".
     */
    fun setBackgroundColor(color: Int) {
        binding.backgroundView.setBackgroundColor(color)
        imageTransform.backgroundColor[0] = Color.red(color).toFloat() / 255
        imageTransform.backgroundColor[1] = Color.green(color).toFloat() / 255
        imageTransform.backgroundColor[2] = Color.blue(color).toFloat() / 255
        imageTransform.backgroundColor[3] = Color.alpha(color).toFloat() / 255
        val hexColor = String.format("#%06X", 0xFFFFFF and color)
        myPreferenceManager.preferences.edit()
            .putString(PreferenceKey.BACKGROUND_COLOR.toString(), hexColor).apply()
    }

    /**
     * Maps a margin percent to a uniform scale: 0 gives 1.0, 10 gives 0.9 and 100 gives 0. Both
     * the live filter and the shared settings are updated, so later views start at the same scale.
     */
    fun setMargin(margin: Int) {
        val scaleValue = 1F - (margin.toFloat() / 100F)
        glFilter?.setScale(scaleValue, scaleValue)
        borderSettings.scaleX = scaleValue
        borderSettings.scaleY = scaleValue
        controlPanelBinding.marginValueText.text = margin.toString()
        myPreferenceManager.putFloat(PreferenceKey.MARGIN.toString(), margin.toFloat())
    }

    /**
     * Adds value to one axis and clamps it to plus or minus half the bounds. With boundsWidth 400,
     * offsetX 190 and value 20, the sum 210 is cut to 200. Passing save false moves the image
     * without persisting each step.
     */
    fun movePosition(value: Float, horizontal: Boolean, save: Boolean) {
        if (horizontal) {
            imageTransform.offsetX = imageTransform.offsetX + value
            if (imageTransform.offsetX > imageTransform.boundsWidth / 2) {
                imageTransform.offsetX = imageTransform.boundsWidth / 2F
            } else if (imageTransform.offsetX < -imageTransform.boundsWidth / 2) {
                imageTransform.offsetX = -imageTransform.boundsWidth / 2F
            }
            if (save) {
                myPreferenceManager.putFloat(
                    PreferenceKey.POSITION_X.toString(),
                    imageTransform.offsetX
                )
            }
        } else {
            imageTransform.offsetY = imageTransform.offsetY + value
            if (imageTransform.offsetY > imageTransform.boundsHeight / 2) {
                imageTransform.offsetY = imageTransform.boundsHeight / 2F
            } else if (imageTransform.offsetY < -imageTransform.boundsHeight / 2) {
                imageTransform.offsetY = -imageTransform.boundsHeight / 2F
            }
            if (save) {
                myPreferenceManager.putFloat(
                    PreferenceKey.POSITION_Y.toString(),
                    imageTransform.offsetY
                )
            }
        }
    }

    /**
     * Shows the radius as a percent of 3. Radius 1.5 gives 50. Radius 4 gives 133, which is over
     * 100, so the label shows 100 and the stored cornerRadius is capped at 3; the preference keeps
     * the argument as passed.
     */
    fun setRadius(radius: Float) {
        borderSettings.cornerRadius = radius
        var percent = 100
        val value = (radius / 3.0F * 100).toInt()
        // The radius is capped at 3, shown as 100%
        if (value > 100) {
            borderSettings.cornerRadius = 3.0F
        } else {
            percent = value
        }
        controlPanelBinding.radiusValueText.text = percent.toString()
        myPreferenceManager.putFloat(PreferenceKey.RADIUS.toString(), radius)
    }

    /**
     * Fits the ratio's width to the screen width, then derives the height. On a 1080 px screen,
     * 16:9 gives ratioValue 0.5625 and w2 1920, which is capped to 1080, so the height is 608. For
     * 4:5, ratioValue 1.25 gives width 864 and height 1080.
     */
    fun updateAspectRatio(loadMedia: Boolean) {
        val previewWidth = resources.displayMetrics.widthPixels

        val ratio = myPreferenceManager.getAspectRatio()
        val ratioValue = ratio.height.toFloat() / ratio.width

        val w2 = previewWidth.toFloat().div(ratioValue).roundToInt()
        val width = if (w2 > previewWidth) previewWidth else w2   // check width not exceed screen width
        val height = ratioValue.times(width).roundToInt()  //  calculate height base on the new width

        // Both the export layout and the media container get the same size in their shared parent,
        // so the preview and the export match.
        val constraintLayout = binding.exportLayout.parent as ConstraintLayout
        val set = ConstraintSet()
        set.clone(constraintLayout)
        set.getConstraint(binding.exportLayout.id).layout.mHeight = height
        set.getConstraint(binding.exportLayout.id).layout.mWidth = width
        set.getConstraint(binding.mediaContainer.id).layout.mHeight = height
        set.getConstraint(binding.mediaContainer.id).layout.mWidth = width
        set.applyTo(constraintLayout)
        constraintLayout.setConstraintSet(null)
        constraintLayout.requestLayout()

        // The "w:h" label is reset to full opacity and then faded out, so each change flashes
        // briefly.
        val ratioText = ratio.width.toString() + ":" + ratio.height
        binding.ratioText.text = ratioText
        binding.ratioText.alpha = 1.0f
        binding.ratioText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_fade_out))

        if (loadMedia) doLoadMedia()
    }

    /**
     * Receives the outcome of saving and exporting; each callback dismisses the loading dialog
     * before showing anything.
     */
    inner class ResultHandler {
        fun onFailed() {
            loadingDialog?.dismiss()
            AlertDialog.Builder(this@MainActivity).setMessage(getString(2131951856))
                .setPositiveButton(android.R.string.ok, null).show()
        }

        fun onError() {
            loadingDialog?.dismiss()
            AlertDialog.Builder(this@MainActivity).setMessage(getString(2131951852))
                .setPositiveButton(android.R.string.ok, null).show()
        }

        /**
         * On success it stores the uri and opens the result fragment with the current isVideo
         * flag; otherwise it shows a generic error. The save button's text changes in both cases.
         */
        fun onCompleted(resultUri: Uri, success: Boolean) {
            loadingDialog?.dismiss()
            controlPanelBinding.btnSave.text = getString(R.string.title_deactivate_watermark)
            if (success) {
                this@MainActivity.resultUri = resultUri
                showResultFragment(this@MainActivity, resultUri, isVideo)
            } else {
                AlertDialog.Builder(this@MainActivity).setMessage(getString(R.string.error))
                    .setPositiveButton(android.R.string.ok, null).show()
            }
        }
    }

    /**
     * One handler per activity, reachable from other classes that report export outcomes.
     */
    val resultHandler = ResultHandler()

    companion object {
        const val INITIAL_STATE = 0
    }
}
