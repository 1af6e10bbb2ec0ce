package newborder.photo.social.mi

import android.graphics.drawable.ColorDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import common.BorderSettings
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import render.ImageTransform

@RunWith(RobolectricTestRunner::class)
class EditorControlsTest {
    @Before
    fun setUp() = resetState()

    private fun start() = launch().get().also { a -> waitUntil { a.sourceBitmap != null }; idle(300) }

    @Test
    fun aspectRatioTapResizesThePreview() {
        val activity = start()
        val button = activity.controlPanelBinding.btnSelectAspect
        val list = activity.binding.ratioList
        button.performClick()
        assertEquals(View.VISIBLE, list.visibility)
        assertTrue(button.isSelected)
        val glView = activity.binding.mediaContainer.getChildAt(0)
        items(list).first { (it as TextView).text == "9:16" }.performClick()
        idle()
        assertEquals("9:16", preferences().getString("ASPECT_RATIO", null))
        assertEquals(listOf("9:16"), items(list).filter { it.isSelected }.map { (it as TextView).text })
        assertEquals(View.INVISIBLE, list.visibility)
        assertFalse(button.isSelected)
        for (view in listOf(activity.binding.exportLayout, activity.binding.mediaContainer)) {
            assertEquals(180, view.layoutParams.width)
            assertEquals(320, view.layoutParams.height)
        }
        assertEquals("9:16", activity.binding.ratioText.text.toString())
        assertNotSame(glView, activity.binding.mediaContainer.getChildAt(0))
    }

    @Test
    fun paletteColourBecomesTheBackground() {
        val activity = start()
        items(activity.controlPanelBinding.colorList)[6].performClick()
        assertEquals(0xFFF44336.toInt(), (activity.binding.backgroundView.background as ColorDrawable).color)
        assertEquals(0xF4 / 255f, ImageTransform.getInstance().backgroundColor[0])
        assertEquals("#F44336", preferences().getString("BACKGROUND_COLOR", null))
        assertEquals(listOf(6), activity.colorModels.indices.filter { activity.colorModels[it].isSelected })
    }

    @Test
    fun holdingMarginStepsUntilReleased() {
        val activity = start()
        val label = activity.controlPanelBinding.marginValueText
        hold(activity.controlPanelBinding.btnMarginIncrease, 650)
        val margin = label.text.toString().toInt()
        idle(1000)
        assertEquals(margin.toString(), label.text.toString())
        assertTrue(margin >= 2)
        assertEquals(1 - margin / 100f, BorderSettings.current.scaleX, 1e-4f)
        assertEquals(margin.toFloat(), preferences().getFloat("MARGIN", 0f))
        hold(activity.controlPanelBinding.btnMarginDecrease, 0)
        assertEquals((margin - 1).toString(), label.text.toString())
    }

    @Test
    fun holdingRadiusStepsUpToTheCap() {
        val activity = start()
        val label = activity.controlPanelBinding.radiusValueText
        hold(activity.controlPanelBinding.btnRadiusIncrease, 0)
        assertEquals("3", label.text.toString())
        hold(activity.controlPanelBinding.btnRadiusIncrease, 5000)
        assertEquals("100", label.text.toString())
        assertEquals(3f, BorderSettings.current.cornerRadius)
        assertEquals(3f, preferences().getFloat("RADIUS", 0f))
    }

    @Test
    fun positionMovesByButtonsAndDragWithinBoundsAndRecentres() {
        val activity = start()
        val transform = ImageTransform.getInstance()
        assertEquals(240, transform.boundsWidth) // 480 x 640 fitted into 320 x 320
        hold(activity.controlPanelBinding.btnMoveRight, 5000)
        assertEquals(120f, transform.offsetX)
        assertEquals(120f, preferences().getFloat("POSITION_X", 0f))
        val preview = activity.binding.mediaContainer
        for ((action, x, y) in listOf(Triple(MotionEvent.ACTION_DOWN, 100f, 100f), Triple(MotionEvent.ACTION_MOVE, 80f, 60f),
            Triple(MotionEvent.ACTION_UP, 80f, 60f))) {
            preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        }
        assertEquals(100f, transform.offsetX)
        assertEquals(-40f, preferences().getFloat("POSITION_Y", 0f))
        activity.controlPanelBinding.btnPosition.performClick()
        assertEquals(0f, transform.offsetX)
        assertEquals(0f, preferences().getFloat("POSITION_Y", 1f))
    }

    @Test
    fun rulesOfTheControls() {
        val activity = start()
        activity.movePosition(-1000f, false, false)
        assertEquals(-160f, ImageTransform.getInstance().offsetY)
        activity.setRadius(4f)
        assertEquals("100", activity.controlPanelBinding.radiusValueText.text.toString())
        assertEquals(3f, BorderSettings.current.cornerRadius)
        activity.setBackgroundColor(0x80FF0000.toInt())
        assertEquals("#FF0000", preferences().getString("BACKGROUND_COLOR", null))
        assertEquals(128 / 255f, ImageTransform.getInstance().backgroundColor[3])
    }
}
