/*
 * Plays a seeded video in the editor under Robolectric's media player. Media info for the video
 * URI is registered first, then the editor is launched with that URI as an extra, and the test
 * itself calls the GL view's surface listener. It then checks that the play button and a tap on
 * the media toggle playback, and that saving a video shows the share error. Finally it checks that
 * pausing and destroying the activity pause and then release the player.
 */
package newborder.photo.social.mi

import android.content.ContentUris
import android.graphics.SurfaceTexture
import android.provider.MediaStore
import android.view.Surface
import android.view.View
import gl.GlImageView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import render.VideoPlayer

/** GL and codecs are not in the host: the test hands over the surface as the GL thread would. */
@RunWith(RobolectricTestRunner::class)
class VideoTest {
    @Test
    fun videoPlaysOnTheSurfaceTogglesAndFollowsTheLifecycle() {
        resetState()
        mediaStore()
        grantMediaAccess()
        val uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 2)
        // The info must be registered for the exact data source the player will be given: a 5000
        // ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), ShadowMediaPlayer.MediaInfo(5000, 0))
        val controller = launch { putExtra("media_path", uri).putExtra("is_video", true) }
        val activity = controller.get()
        val glView = activity.binding.mediaContainer.getChildAt(0) as GlImageView
        // SurfaceTexture(0) has no GL texture behind it; only the Surface object is handed on.
        // After this call and one looper pass, the player is playing.
        glView.surfaceListener!!.onSurfaceCreated(Surface(SurfaceTexture(0)))
        idle()
        val player = activity.videoPlayer!!.mediaPlayer!!
        assertTrue(player.isPlaying)
        assertFalse(activity.loadingDialog!!.isShowing)
        // The play button pauses and becomes visible; a tap on the media container resumes and
        // hides it.
        activity.binding.playButton.performClick()
        assertFalse(player.isPlaying)
        assertEquals(View.VISIBLE, activity.binding.playButton.visibility)
        activity.binding.mediaContainer.performClick()
        assertTrue(player.isPlaying)
        assertEquals(View.GONE, activity.binding.playButton.visibility)

        // Saving is not offered for videos: the tap shows the share error and leaves no loading
        // dialog open.
        activity.controlPanelBinding.btnSave.performClick()
        assertEquals(activity.getString(R.string.share_error), dialogMessage())
        assertFalse(activity.loadingDialog!!.isShowing)

        controller.pause()
        assertFalse(player.isPlaying)
        val videoPlayer = activity.videoPlayer!!
        // Destroying the activity releases the player, which leaves the captured VideoPlayer with
        // a null mediaPlayer.
        controller.stop().destroy()
        assertNull(videoPlayer.mediaPlayer)
        // The longer side is scaled to 2048, so 2160 x 3840 becomes 2160 x 2048 / 3840 = 1152 by
        // 2048.
        assertEquals(Pair(1152, 2048), VideoPlayer.outputSize(2160, 3840, 2048f))
    }
}
