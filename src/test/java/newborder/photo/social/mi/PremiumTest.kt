package newborder.photo.social.mi

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import config.Configuration
import newborder.photo.social.mi.activity.MainActivity
import newborder.photo.social.mi.activity.SettingsActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import premium.PremiumManager
import rating.RateHelper.RateMode

/**
 * Checks the editor's premium gates and exit flow against the SDK stubs. A custom colour and ad
 * removal offer the purchase dialog until premium is switched on through the test hook. The
 * settings button opens a settings screen showing the two apology texts. Back press either
 * finishes the activity or shows the rate dialog, depending on the rate configuration. Each test
 * starts from resetState, so premium is off again.
 */
@RunWith(RobolectricTestRunner::class)
class PremiumTest {
    /**
     * One process-wide instance shared by every test; resetState switches its premium flag back
     * off.
     */
    private val premium = PremiumManager.getInstance()

    @Before
    fun setUp() = resetState()

    /**
     * The colour picker dialog fragment, or null while it is not shown.
     */
    private fun picker(activity: MainActivity) = activity.supportFragmentManager.findFragmentByTag("color_picker")

    @Test
    fun customColourNeedsPremium() {
        val activity = launch().get()
        activity.controlPanelBinding.btnColorPicker.performClick()
        // Without premium the tap shows the purchase dialog, whose message carries the source
        // name, and no picker opens.
        assertTrue(dialogMessage().contains("color_picker"))
        assertNull(picker(activity))
        premium.setPremiumForTest(true)
        activity.controlPanelBinding.btnColorPicker.performClick()
        idle()
        // The picker appears only after the main looper runs. Its children are reached by
        // position, so reordering the picker's layout breaks this test.
        val view = picker(activity)!!.requireView() as ViewGroup
        (view.getChildAt(2) as SeekBar).progress = 255
        view.getChildAt(3).performClick()
        idle()
        assertEquals(Color.BLUE, (activity.binding.backgroundView.background as ColorDrawable).color)
        assertNull(picker(activity))
    }

    @Test
    fun removeAdsOffersThePurchaseAndHidesOncePremium() {
        val controller = launch()
        val button = controller.get().controlPanelBinding.btnRemoveAds
        button.performClick()
        // The purchase dialog's message carries the source string from_main_bottom_bar.
        assertTrue(dialogMessage().contains("from_main_bottom_bar"))
        // The button's visibility is refreshed on resume, so each premium change is followed by a
        // pause and resume before checking.
        controller.pause().resume()
        assertEquals(View.VISIBLE, button.visibility)
        premium.setPremiumForTest(true)
        controller.pause().resume()
        assertEquals(View.GONE, button.visibility)
    }

    @Test
    fun settingsShowWhatTheyAreGiven() {
        val activity = launch().get()
        activity.controlPanelBinding.btnSettings.performClick()
        // The click only records the intent; the settings activity is then built by hand from that
        // same intent.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, intent.component!!.className)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        // The first child of the content frame is the settings layout, and every one of its
        // children must be a TextView.
        val layout = settings.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        assertEquals(listOf(activity.getString(R.string.sorry), activity.getString(R.string.sorry_desc)),
            (0 until layout.childCount).map { (layout.getChildAt(it) as TextView).text.toString() })
    }

    @Test
    fun backWithNothingOpenFollowsTheRateConfiguration() {
        // The rate configuration and rate preferences live in the singleton and resetState does
        // not clear them, so back sets all three values on every call.
        val configuration = premium.rateHelper.configuration
        // Launches a fresh editor and presses back. A null mode turns rate-on-exit off entirely.
        fun back(mode: RateMode?, intent: String = ""): MainActivity {
            configuration.values[Configuration.RATE_US_ON_EXIT] = mode != null
            configuration.values[Configuration.RATE_US_MODE] = mode ?: RateMode.ALL
            premium.rateHelper.preferences.values["rate_intent"] = intent
            return launch().get().also { it.onBackPressed() }
        }
        // Rate-on-exit off, mode NONE, and VALIDATE_INTENT without a positive intent all let the
        // activity finish; mode ALL keeps it open.
        assertTrue(back(null).isFinishing)
        assertTrue(back(RateMode.NONE).isFinishing)
        assertTrue(back(RateMode.VALIDATE_INTENT).isFinishing)
        assertFalse(back(RateMode.ALL).isFinishing)
        // With "positive" recorded, VALIDATE_INTENT keeps the editor open behind the rate dialog.
        // Closing that dialog runs the callback that finishes it.
        val rated = back(RateMode.VALIDATE_INTENT, "positive")
        assertFalse(rated.isFinishing)
        latestDialog().dismiss()
        // The dialog's dismiss listener is delivered through the main looper, so the looper must
        // run before the check.
        idle()
        assertTrue(rated.isFinishing)
    }
}
