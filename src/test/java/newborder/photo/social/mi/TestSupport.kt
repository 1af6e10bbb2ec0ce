/*
 * Shared helpers for the Robolectric tests. They reset process-wide singletons, launch the editor
 * through the launcher intent, drive the paused main looper, touch views, read the newest dialog,
 * and seed the fake media store with media permissions granted. Tests call resetState first, then
 * optionally mediaStore and grantMediaAccess, then launch, and advance time with idle or
 * waitUntil.
 */
package newborder.photo.social.mi

import android.Manifest.permission.*
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import common.BorderSettings
import common.MyPreferenceManager
import java.io.File
import java.time.Duration
import newborder.photo.social.mi.activity.MainActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import premium.PremiumManager
import render.ImageTransform

val app get() = RuntimeEnvironment.getApplication()
/**
 * The media read permissions, including access to only the items the user selected; all three are
 * granted together.
 */
val MEDIA_ACCESS = arrayOf(READ_MEDIA_IMAGES, READ_MEDIA_VIDEO, READ_MEDIA_VISUAL_USER_SELECTED)

/** The process-wide state a fresh start of the app would have. */
fun resetState() {
    // Singletons outlive a test in the same process, so each one is put back by hand here.
    MyPreferenceManager.instance = null
    BorderSettings.current.apply { scaleX = 1f; scaleY = 1f; cornerRadius = 0f }
    // Every channel of the background colour is set to 1f.
    ImageTransform.getInstance().apply { offsetX = 0f; offsetY = 0f; backgroundColor.fill(1f) }
    PremiumManager.getInstance().setPremiumForTest(false)
}

fun preferences() = app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE)

/** Starts the editor as the launcher does, with [extras] added to the launcher's intent. */
fun launch(extras: Intent.() -> Unit = {}) = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.apply(extras).let {
    // Guards that the launcher entry of the manifest still resolves to the editor.
    assertTrue(it.component!!.className == MainActivity::class.java.name)
    // setup runs create, start, post-create, resume and visible in that order.
    Robolectric.buildActivity(MainActivity::class.java, it).setup()
}

/** Runs the main looper until [done] holds, giving worker threads time. */
fun waitUntil(done: () -> Boolean) {
    // A ten-second cap: the assertion fails the test rather than letting it hang.
    val deadline = System.currentTimeMillis() + 10_000
    while (!done()) {
        assertTrue("timed out", System.currentTimeMillis() < deadline)
        idle()
        // The sleep gives background threads time, since idle only runs main looper work.
        Thread.sleep(5)
    }
}

/**
 * With 0 it runs only tasks already due. A positive ms advances the paused looper clock and runs
 * the delayed tasks that fall due.
 */
fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/**
 * A long press at (1, 1): down, then ms of looper time, then up with an event time of ms.
 */
fun hold(view: View, ms: Long) {
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
    idle(ms)
    view.dispatchTouchEvent(MotionEvent.obtain(0, ms, MotionEvent.ACTION_UP, 1f, 1f, 0))
}

fun items(list: RecyclerView): List<View> {
    // Measures with unspecified specs and lays out on a 2000 x 2000 area, so the RecyclerView
    // creates child views for the items that fit.
    list.measure(0, 0)
    list.layout(0, 0, 2000, 2000)
    return (0 until list.childCount).map { list.getChildAt(it) }
}

fun latestDialog() = ShadowDialog.getLatestDialog()

/**
 * Throws if there is no latest dialog or it has no message view.
 */
fun dialogMessage() = latestDialog().findViewById<android.widget.TextView>(android.R.id.message).text.toString()

/** Taps the latest dialog's positive button, which answers through the main looper. */
fun clickPositive() {
    // button1 is the platform id of a dialog's positive button.
    latestDialog().findViewById<View>(android.R.id.button1).performClick()
    idle()
}

/** A MediaStore holding two pictures and a video, each a copy of the app's default picture. */
fun mediaStore() = Robolectric.setupContentProvider(MediaProvider::class.java, "media").apply {
    // Every row shares one temporary copy of the app's img_start.jpg asset.
    val file = File.createTempFile("picture", ".jpg").apply { writeBytes(app.assets.open("img_start.jpg").readBytes()) }
    // Ids 1 to 3: pictures in Camera (date 100) and Screenshots (date 200), and a video in Camera
    // (date 300). VideoTest relies on id 2 being the video.
    rows += listOf(MediaProvider.Row(1, false, "Camera", 100, file), MediaProvider.Row(2, true, "Camera", 300, file),
        MediaProvider.Row(3, false, "Screenshots", 200, file))
}

fun grantMediaAccess() = shadowOf(app).grantPermissions(*MEDIA_ACCESS)
