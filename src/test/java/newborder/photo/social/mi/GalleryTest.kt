package newborder.photo.social.mi

import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import newborder.photo.social.mi.activity.MainActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import photo.library.PhotoLibraryFragment
import kotlinx.coroutines.isActive

@RunWith(RobolectricTestRunner::class)
class GalleryTest {
    @Before
    fun setUp() {
        resetState()
        mediaStore()
    }

    private fun library(activity: MainActivity) = activity.supportFragmentManager.findFragmentByTag("library") as PhotoLibraryFragment?

    private fun openLibrary(): Pair<MainActivity, PhotoLibraryFragment> {
        grantMediaAccess()
        val activity = launch().get()
        activity.controlPanelBinding.btnGallery.performClick()
        idle(600)
        val library = library(activity)!!
        waitUntil { library.folderNames.size == 5 }
        return Pair(activity, library)
    }

    @Test
    fun libraryListsMediaNewestFirstAndHandsTheChoiceToTheEditor() {
        val (activity, library) = openLibrary()
        assertEquals(listOf(2L, 3L, 1L), library.mediaItems.map { ContentUris.parseId(it.uri) })
        assertTrue(library.mediaItems[0].isVideo)
        assertEquals(listOf(null, "Photos", "Videos"), library.folderNames.take(3))
        assertEquals(setOf("Camera", "Screenshots"), library.folderNames.drop(3).toSet())
        items(library.binding!!.photoGrid)[1].performClick()
        assertEquals(View.VISIBLE, activity.binding.exportLayout.visibility)
        waitUntil { activity.sourceBitmap != null }
        activity.sourceBitmap = null
        library.binding!!.crossButton.performClick()
        idle()
        assertNull(library(activity))
        assertFalse(library.isActive)
        assertEquals(library.mediaItems[1].uri, activity.mediaUri)
        waitUntil { activity.sourceBitmap != null }
    }

    @Test
    fun folderListFiltersTheGridAndBackClosesWithoutAChoice() {
        val (activity, library) = openLibrary()
        val binding = library.binding!!
        binding.folderTitle.performClick()
        assertEquals(View.VISIBLE, binding.folderList.visibility)
        items(binding.folderList)[3].performClick()
        items(binding.folderList)[library.folderNames.indexOf("Screenshots")].performClick()
        assertEquals("Screenshots", binding.folderTitle.text.toString())
        assertEquals(View.GONE, binding.folderList.visibility)
        Thread.sleep(400)
        idle()
        idle(300)
        waitUntil { library.folderNames.size == 5 && library.mediaItems.map { ContentUris.parseId(it.uri) } == listOf(3L) }
        items(binding.photoGrid)[0].performClick()
        assertEquals(View.VISIBLE, activity.binding.exportLayout.visibility)
        activity.onBackPressed()
        assertNull(library(activity))
        assertEquals(View.INVISIBLE, activity.binding.exportLayout.visibility)
        assertNull(activity.mediaUri)
    }

    @Test
    fun permissionAnswersAreHandled() {
        val activity = launch().get()
        val gallery = activity.controlPanelBinding.btnGallery
        fun answer(granted: Int) {
            val request = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(MEDIA_ACCESS.toList(), request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!.toList())
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent(request)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(3) { granted }))
            idle()
        }
        gallery.performClick()
        answer(-1)
        assertEquals(activity.getString(R.string.permission_settings), dialogMessage())
        clickPositive()
        assertTrue(generateSequence { shadowOf(activity).nextStartedActivity }.any { it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS })

        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(MEDIA_ACCESS[0], true)
        gallery.performClick()
        answer(-1)
        assertEquals(activity.getString(R.string.permission_rationale), dialogMessage())
        clickPositive()
        answer(0)
        assertTrue(library(activity) != null)
    }

    @Test
    fun mediaPathInTheIntentIsLoaded() {
        val first = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 3)
        val controller = launch { putExtra("media_path", first) }
        val activity = controller.get()
        waitUntil { activity.sourceBitmap != null }
        assertEquals(first, activity.mediaUri)
        val second = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)
        activity.sourceBitmap = null
        controller.pause().stop().restart().resume()
        controller.newIntent(Intent().putExtra("media_path", second))
        waitUntil { activity.sourceBitmap != null }
        assertEquals(second, activity.mediaUri)
        controller.destroy()
        assertFalse(activity.isActive)
    }
}
