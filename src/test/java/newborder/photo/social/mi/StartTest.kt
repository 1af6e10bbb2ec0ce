/*
 * Starts the editor with settings already saved and checks the ratio list, the loaded default
 * picture, the colour list and the restored frame settings. It then draws the whole window into a
 * PNG file. The settings go into the app's shared preferences before launch. They are found in
 * force only after 2900 ms of main looper time, while the progress bar still shows; 200 ms later
 * the bar is gone.
 */
package newborder.photo.social.mi

import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import common.AspectRatio
import common.BorderSettings
import gl.GlImageView
import java.io.File
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import render.ImageTransform

/** Run alone, it is also the program's start: it writes a screenshot of the editor to target/editor.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @Before
    fun setUp() = resetState()

    @Test
    fun startShowsTheEditorWithTheDefaultPicture() {
        preferences().edit().putString("ASPECT_RATIO", "9:16").putFloat("MARGIN", 10f).putFloat("RADIUS", 1.5f)
            .putString("BACKGROUND_COLOR", "#F44336").putFloat("POSITION_X", 20f).commit()
        val activity = launch().get()
        val binding = activity.binding

        // There is one ratio row per AspectRatio entry, and only the saved 9:16 row is selected.
        assertEquals(AspectRatio.entries.size, binding.ratioList.adapter!!.itemCount)
        assertEquals(listOf("9:16"), items(binding.ratioList).filter { it.isSelected }.map { (it as TextView).text })

        waitUntil { activity.sourceBitmap != null }
        // The default picture is 480 pixels wide, and the GL view reports a content height of 640
        // for it.
        assertEquals(480, activity.sourceBitmap!!.width)
        val glView = binding.mediaContainer.getChildAt(0) as GlImageView
        assertEquals(640, glView.contentHeight)
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg == "main_screen" })

        // At 2900 ms the progress bar still shows; after another 200 ms it is gone.
        idle(2900)
        assertEquals(View.VISIBLE, activity.controlPanelBinding.progressBar.visibility)
        assertEquals(36, activity.controlPanelBinding.colorList.adapter!!.itemCount)
        // the saved settings are in force again
        assertEquals("10", activity.controlPanelBinding.marginValueText.text.toString())
        // Margin 10 reads back as 10 and radius 1.5 as 50, so the two values are shown on
        // different scales. Margin 10 also gives a scale of 0.9.
        assertEquals("50", activity.controlPanelBinding.radiusValueText.text.toString())
        assertEquals(0.9f, BorderSettings.current.scaleX, 1e-4f)
        // The saved #F44336 returns as the opaque 0xFFF44336, and it is colour model 6 that is
        // marked selected.
        assertEquals(0xFFF44336.toInt(), (binding.backgroundView.background as ColorDrawable).color)
        assertTrue(activity.colorModels[6].isSelected)
        // POSITION_X goes straight into the shared image transform's horizontal offset.
        assertEquals(20f, ImageTransform.getInstance().offsetX)
        idle(200)
        assertEquals(View.GONE, activity.controlPanelBinding.progressBar.visibility)

        val root = activity.window.decorView
        // The decor view is drawn at its laid-out size into an ARGB bitmap; native graphics mode
        // makes the pixels real.
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(shot))
        // The path is relative, so it resolves against the test run's working directory, and the
        // target folder must already exist or opening the stream throws.
        val file = File("target/editor.png")
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot of the editor: " + file.absolutePath)
    }
}
