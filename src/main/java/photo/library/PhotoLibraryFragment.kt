/*
 * Shows the device's images and videos from MediaStore in a grid, with a folder list that slides
 * in to filter the grid by bucket name. onCreate takes the host activity as the
 * OnMediaChangeListener, and onViewCreated wires the clicks and the two adapters. Those adapters
 * share the mediaItems and folderNames lists by reference, and onViewCreated schedules the first
 * loadFolders(null). loadFolders clears both lists, queries MediaStore on IO, sorts, refills the
 * lists and notifies the adapters on Main. Choosing a folder cancels the running loadJob before a
 * new load starts, and taps on grid items are reported through the listener.
 */
package photo.library

import android.content.ContentUris
import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import common.OnMediaChangeListener
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Collections
import newborder.photo.social.mi.R
import newborder.photo.social.mi.adapter.FolderListAdapter
import newborder.photo.social.mi.adapter.PhotoGridAdapter
import newborder.photo.social.mi.databinding.FragmentPhotoLibraryBinding
import newborder.photo.social.mi.listener.MediaItemsChangeListener
import newborder.photo.social.mi.model.MediaItem
import newborder.photo.social.mi.other.GridSpacingDecoration
import newborder.photo.social.mi.other.MediaDateComparator
import newborder.photo.social.mi.other.NpaGridLayoutManager

class PhotoLibraryFragment : BaseFragment(), View.OnClickListener, CoroutineScope,
    MediaItemsChangeListener {

    /**
     * Set in onCreateView and cleared in onDestroyView; most code here dereferences it with !!, so
     * it must only run while the view exists.
     */
    var binding: FragmentPhotoLibraryBinding? = null

    /**
     * Held by PhotoGridAdapter as the same list, so every change must be followed by
     * notifyDataSetChanged on Main.
     */
    val mediaItems = ArrayList<MediaItem>()
    /**
     * Held by FolderListAdapter; after a load, index 0 is null (all media), then "Photos",
     * "Videos", then image bucket names.
     */
    val folderNames = ArrayList<String?>()

    var photoAdapter: PhotoGridAdapter? = null
    var folderAdapter: FolderListAdapter? = null

    /**
     * Last tapped grid item, sent back through onMediaSelected when the cross button is pressed.
     */
    var selectedItem: MediaItem? = null

    private var mediaChangeListener: OnMediaChangeListener? = null

    /**
     * Defaults to IO; SupervisorJob keeps one failed child from cancelling the others, and
     * onDestroy cancels the whole context.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    // Folder loads run on Main, as they change the adapters' lists; a new one cancels the last.
    private var loadJob: Job? = null

    /**
     * One instance, handed to the folder adapter in onViewCreated.
     */
    private val itemClickListener: FolderClickListener = FolderClickListener()

    /**
     * Called by PhotoGridAdapter, whose listener is set to this fragment in onViewCreated.
     */
    override fun onMediaItemClick(item: MediaItem) {
        selectedItem = item
        mediaChangeListener?.showMedia(item.uri, item.isVideo)
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.cross_button -> {
                // The back stack is popped first, and a selection is reported only if some item
                // was tapped.
                parentFragmentManager.popBackStack()

                if (selectedItem != null) {
                    mediaChangeListener?.onMediaSelected(selectedItem!!.uri, selectedItem!!.isVideo)
                }
            }
            R.id.folder_button -> {
                parentFragmentManager.popBackStack()
                // The folder list is hidden 350 ms later by delayedAction, which may then run
                // after the view is gone.
                Handler(Looper.getMainLooper())
                    .postDelayed(delayedAction(), 350L)
            }
            R.id.folder_title -> {
                // Shows the folder list and slides it up.
                val opAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_up)
                binding!!.folderList.also {
                    it.visibility = View.VISIBLE
                }.startAnimation(opAnim)
            }
            R.id.overlay -> hideFolderList()
        }
    }

    inner class delayedAction : Runnable {

        override fun run() {

            // Reads the outer nullable binding, so a run after onDestroyView does nothing.
            val binding = binding ?: return

            val opAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_left)

            binding.folderList.also {
                it.visibility = View.GONE
            }.startAnimation(opAnim)
        }
    }

    inner class FolderClickListener : FolderListAdapter.FolderListItemClickListener {

        override fun onItemClick(position: Int) {

            // Drops positions outside the list, e.g. a tap landing while loadFolders has cleared
            // folderNames.
            if (position >= 0 && position < folderNames.size) {
                val item = folderNames[position]

                // The null entry (all media) shows the "photos" string resource as the title.
                binding!!.folderTitle.text = item ?: getString(R.string.photos)

                hideFolderList()

                // Only the newest folder choice survives; the new load waits 300 ms after the list
                // starts hiding.
                loadJob?.cancel()
                loadJob = launch(Dispatchers.Main) {
                    delay(300L)
                    loadFolders(item)
                }
            }
        }
    }

    // Reloads the media of the chosen folder (null for all folders) and the folder names.
    private suspend fun loadFolders(folderName: String?) {

        // Clearing and notifying together on Main keeps the adapters from holding counts for items
        // already removed.
        withContext(Dispatchers.Main) {
            mediaItems.clear()
            folderNames.clear()
            photoAdapter?.notifyDataSetChanged()
        }

        // If the fragment is detached, both lists stay empty after the notify above.
        val activity = activity ?: return

        // The IO part returns images then videos, and addAll runs back on Main;
        // MediaDateComparator then decides the merged order.
        mediaItems.addAll(withContext(Dispatchers.IO) {
            queryImages(activity, folderName) + queryVideos(activity, folderName)
        })

        Collections.sort(mediaItems, MediaDateComparator())

        // Only image buckets are gathered; the HashSet drops duplicates and gives no fixed order.
        val names = withContext(Dispatchers.IO) {
            val set = HashSet<String>()
            activity.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.Media.BUCKET_DISPLAY_NAME), null, null, null
            )?.use { cursor ->
                val bucketName =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)

                while (cursor.moveToNext()) {
                    cursor.getString(bucketName)?.let { set.add(it) }
                }
            }
            set
        }

        // E.g. image buckets {Camera, Screenshots} give [null, "Photos", "Videos", Camera,
        // Screenshots] (the last two in set order).
        folderNames.add(null)
        folderNames.add("Photos")
        folderNames.add("Videos")
        folderNames.addAll(names.toList())

        withContext(Dispatchers.Main) {
            photoAdapter?.notifyDataSetChanged()
            folderAdapter?.notifyDataSetChanged()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.fragment_photo_library, container, false)
        // The view is inflated first, and then the binding is attached to it.
        binding = FragmentPhotoLibraryBinding.bind(view)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        binding = null
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancels every coroutine launched from this scope, loadJob included.
        coroutineContext.cancel()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {

        binding!!.also {

            it.crossButton.setOnClickListener(this)
            it.folderButton.setOnClickListener(this)
            it.folderTitle.setOnClickListener(this)
            it.overlay.setOnClickListener(this)

            it.photoGrid.layoutManager = NpaGridLayoutManager()

            val spacingContext = requireContext()
            it.photoGrid.addItemDecoration(
                GridSpacingDecoration().apply {
                    horizontalSpacing =
                        spacingContext.resources.getDimensionPixelSize(R.dimen.grid_spacing)
                    verticalSpacing =
                        spacingContext.resources.getDimensionPixelSize(R.dimen.grid_spacing)
                }
            )

            it.photoGrid.setHasFixedSize(true)

            // The adapter gets mediaItems itself, so loadFolders fills the grid without a new
            // adapter.
            photoAdapter = PhotoGridAdapter(context, mediaItems).apply {
                listener = this@PhotoLibraryFragment
            }

            it.photoGrid.adapter = photoAdapter

            it.folderList.layoutManager = LinearLayoutManager(
                context, LinearLayoutManager.VERTICAL, false
            )

            folderAdapter = FolderListAdapter(
                context, folderNames
            ).apply {
                // Folder taps go to FolderClickListener, which reloads the grid.
                setItemClickListener(this@PhotoLibraryFragment.itemClickListener)
            }

            it.folderList.adapter = folderAdapter

            // The first load of all media starts 500 ms after the view is set up, posted on the
            // main looper.
            Handler(Looper.getMainLooper())
                .postDelayed({
                    loadJob?.cancel()
                    loadJob = launch(Dispatchers.Main) { loadFolders(null) }
                }, 500L)

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // The host activity must implement OnMediaChangeListener; any other host makes this
            // throw a ClassCastException with a clearer message.
            mediaChangeListener = activity as OnMediaChangeListener
        } catch (e: ClassCastException) {
            throw ClassCastException("Calling fragment must implement Callback interface")
        }
    }

    fun hideFolderList() {
        // Animates only when visible, so the overlay tap and the folder tap can both call it
        // safely.
        if (binding!!.folderList.visibility == View.VISIBLE) {
            val opAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_left)

            binding!!.folderList.also {
                it.visibility = View.GONE
            }.startAnimation(opAnim)
        }
    }

    companion object {

        /**
         * Lists images, newest first by DATE_ADDED, either all of them or only those whose
         * BUCKET_DISPLAY_NAME equals folderName (passed as a bound argument). A null cursor gives
         * an empty list.
         */
        fun queryImages(activity: FragmentActivity, folderName: String?): ArrayList<MediaItem> {

            val list = ArrayList<MediaItem>()

            val queryUri =
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI

            val columns = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_ADDED)

            val orderBy = MediaStore.Images.Media.DATE_ADDED + " DESC"

            val imageCursor = if (folderName == null) {
                activity.contentResolver.query(queryUri, columns, null, null, orderBy)
            } else {
                activity.contentResolver.query(
                    queryUri, columns,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =?",
                    arrayOf(folderName), orderBy
                )
            }

            imageCursor?.use { cursor ->
                val imageID = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)

                val dateAdded =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)

                while (cursor.moveToNext()) {

                    // The URI is EXTERNAL_CONTENT_URI with _ID appended, e.g. _ID 42 gives
                    // .../images/media/42; DATE_ADDED is passed as a string.
                    val item = MediaItem(
                        ContentUris.withAppendedId(
                            queryUri, cursor.getLong(imageID)
                        ), cursor.getString(dateAdded)
                    ).also { item ->
                        item.isVideo = false
                    }

                    list.add(item)
                }
            }

            return list
        }

        /**
         * Works like queryImages but on the video table, and also reads DURATION into each item.
         */
        fun queryVideos(activity: FragmentActivity, folderName: String?): ArrayList<MediaItem> {

            val list = ArrayList<MediaItem>()

            val queryUri =
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI

            val columns = arrayOf(
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATE_ADDED
            )

            val orderBy = MediaStore.Video.Media.DATE_ADDED + " DESC"

            val videoCursor: Cursor? = if (folderName == null) {
                activity.contentResolver.query(queryUri, columns, null, null, orderBy)
            } else {
                activity.contentResolver.query(
                    queryUri, columns,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " =?",
                    arrayOf(folderName), orderBy
                )
            }

            videoCursor?.use { cursor ->
                val videoID = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)

                val duration = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)

                val dateAdded =
                    cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED)

                while (cursor.moveToNext()) {

                    val item = MediaItem(
                        ContentUris.withAppendedId(
                            queryUri, cursor.getLong(videoID)
                        ), cursor.getString(dateAdded)
                    ).also { item ->
                        item.duration = cursor.getLong(duration)
                        // The flag lets onMediaItemClick and onMediaSelected tell listeners
                        // whether the URI is a video.
                        item.isVideo = true
                    }

                    list.add(item)
                }
            }

            return list
        }
    }
}
