package newborder.photo.social.mi

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.TextView
import common.AspectRatio
import gl.GlImageView
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

/** J1. Run alone, it is also the program's start: it writes a screenshot of the editor to target/editor.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @Before
    fun setUp() = resetState()

    @Test
    fun startShowsTheEditorWithTheDefaultPicture() {
        preferences().edit().putString("ASPECT_RATIO", "9:16").commit()
        val activity = launch().get()
        val binding = activity.binding

        val ratios = binding.ratioList.adapter!!
        assertEquals(AspectRatio.entries.size, ratios.itemCount)
        assertEquals(listOf("9:16"), items(binding.ratioList).filter { it.isSelected }.map { (it as TextView).text })

        waitUntil { activity.sourceBitmap != null }
        assertEquals(480, activity.sourceBitmap!!.width)
        val glView = binding.mediaContainer.getChildAt(0) as GlImageView
        assertEquals(640, glView.contentHeight)
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg == "main_screen" })

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertEquals(View.VISIBLE, activity.controlPanelBinding.progressBar.visibility)
        assertEquals(36, activity.controlPanelBinding.colorList.adapter!!.itemCount)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(View.GONE, activity.controlPanelBinding.progressBar.visibility)

        val root = activity.window.decorView
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(shot))
        val file = File("target/editor.png")
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot of the editor: " + file.absolutePath)
    }
}
