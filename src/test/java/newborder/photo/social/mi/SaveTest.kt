package newborder.photo.social.mi

import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import newborder.photo.social.mi.activity.MainActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

/**
 * Exercises saving end to end with native graphics. The editor loads the default picture, renders
 * it with the saved frame settings into the fake media store and shows the result screen. When the
 * store refuses the insert, it shows the failure alert instead. setUp registers the fake store and
 * grants media permissions before any launch.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SaveTest {
    private lateinit var media: MediaProvider

    @Before
    fun setUp() {
        resetState()
        media = mediaStore()
        grantMediaAccess()
    }

    /**
     * Saving waits until the source bitmap exists; the tap comes after 300 ms of main looper time.
     */
    private fun save() = launch().get().also {
        waitUntil { it.sourceBitmap != null }
        idle(300)
        it.controlPanelBinding.btnSave.performClick()
    }

    private fun result(activity: MainActivity) = activity.supportFragmentManager.findFragmentByTag("result")

    /**
     * Compares the red, green and blue bytes, each within 15, ignoring alpha. For example,
     * 0xF44336 against 0xF04035 passes, with differences 4, 3 and 1.
     */
    private fun assertColor(expected: Int, actual: Int) =
        assertTrue(listOf(16, 8, 0).all { Math.abs((expected shr it and 255) - (actual shr it and 255)) < 16 })

    @Test
    fun saveWritesTheFramedPictureAndShowsIt() {
        preferences().edit().putFloat("MARGIN", 10f).putFloat("RADIUS", 3f).putString("BACKGROUND_COLOR", "#F44336").commit()
        val activity = save()
        waitUntil { result(activity) != null }
        // The result fragment gets the saved item's content URI as a string argument, and it reads
        // back through the fake provider's openFile.
        val uri = Uri.parse(result(activity)!!.requireArguments().getString("result"))
        val picture = activity.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
        // A 640 x 640 frame; the 480 x 640 picture at 0.9 stands in 104..536 x 32..608, its ends fully rounded.
        assertEquals(640, picture.width)
        assertEquals(640, picture.height)
        // The probe at x 20 lies in the left margin, the one at (320, 40) inside the picture, and
        // the one at (110, 40) in the picture's rounded corner, where the background shows
        // through.
        assertColor(0xF44336, picture.getPixel(20, 320))
        assertColor(0x4A90D9, picture.getPixel(320, 40))
        assertColor(0xF44336, picture.getPixel(110, 40))
        // After a successful save the button's text turns to the watermark action.
        assertEquals(activity.getString(R.string.title_deactivate_watermark), activity.controlPanelBinding.btnSave.text)
        // The stubbed analytics logs each event name under the Analytics tag.
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg == "image_saved" })
        // Back closes the result screen while the editor stays.
        activity.onBackPressed()
        assertNull(result(activity))
    }

    @Test
    fun aRefusedWriteShowsTheFailureAlert() {
        // Every insert now returns null, so the save gets no output URI.
        media.refuseInserts = true
        val activity = save()
        waitUntil { latestDialog() is AlertDialog }
        assertEquals(activity.getString(R.string.save_failed), dialogMessage())
        // The loading dialog must be closed again once the failure is shown.
        assertTrue(!activity.loadingDialog!!.isShowing)
    }
}
