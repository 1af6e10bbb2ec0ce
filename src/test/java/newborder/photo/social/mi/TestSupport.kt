package newborder.photo.social.mi

import android.content.Intent
import android.os.Looper
import common.BorderSettings
import common.MyPreferenceManager
import newborder.photo.social.mi.activity.MainActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import premium.PremiumManager
import render.ImageTransform

/** The process-wide state a fresh start of the app would have. */
fun resetState() {
    MyPreferenceManager.instance = null
    BorderSettings.current.apply { scaleX = 1f; scaleY = 1f; cornerRadius = 0f }
    ImageTransform.getInstance().apply { offsetX = 0f; offsetY = 0f; floatArrayOf(1f, 1f, 1f, 1f).copyInto(backgroundColor) }
    PremiumManager.getInstance().setPremiumForTest(false)
}

fun preferences() = RuntimeEnvironment.getApplication().let { it.getSharedPreferences(it.packageName, 0) }

/** Starts the editor as the launcher does, with [extras] added to the launcher's intent. */
fun launch(extras: Intent.() -> Unit = {}): ActivityController<MainActivity> {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.apply(extras)
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<MainActivity>
    return Robolectric.buildActivity(type, intent).setup()
}

/** Runs the main looper until [done] holds, giving worker threads time. */
fun waitUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!done()) {
        assertTrue("timed out", System.currentTimeMillis() < deadline)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms))

/** Presses [view], keeps it held for [ms], then releases it. */
fun hold(view: android.view.View, ms: Long) {
    view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1f, 1f, 0))
    idle(ms)
    view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, ms, android.view.MotionEvent.ACTION_UP, 1f, 1f, 0))
}

fun items(list: androidx.recyclerview.widget.RecyclerView): List<android.view.View> {
    list.measure(0, 0)
    list.layout(0, 0, 2000, 2000)
    return (0 until list.childCount).map { list.getChildAt(it) }
}

fun latestDialog() = org.robolectric.shadows.ShadowDialog.getLatestDialog()

fun dialogMessage() = latestDialog().findViewById<android.widget.TextView>(android.R.id.message).text.toString()

/** A MediaStore holding two pictures and a video, each a copy of the app's default picture. */
fun mediaStore() = Robolectric.setupContentProvider(MediaProvider::class.java, "media").apply {
    val app = RuntimeEnvironment.getApplication()
    val file = java.io.File.createTempFile("picture", ".jpg").apply { writeBytes(app.assets.open("img_start.jpg").readBytes()) }
    rows += listOf(MediaProvider.Row(1, false, "Camera", 100, file), MediaProvider.Row(2, true, "Camera", 300, file),
        MediaProvider.Row(3, false, "Screenshots", 200, file))
}

fun grantMediaAccess() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*MEDIA_ACCESS)

val MEDIA_ACCESS = arrayOf(android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO,
    android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)

/** Taps the latest dialog's positive button, which answers through the main looper. */
fun clickPositive() {
    latestDialog().findViewById<android.view.View>(android.R.id.button1).performClick()
    idle()
}
