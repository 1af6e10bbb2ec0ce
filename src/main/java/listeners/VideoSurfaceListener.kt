/*
 * Starts video playback into the GL surface once that surface exists.
 */
package listeners

import android.view.Surface
import gl.GlImageView
import newborder.photo.social.mi.activity.MainActivity
import render.VideoPlayer

class VideoSurfaceListener(private val activity: MainActivity) : GlImageView.SurfaceListener {
    override fun onSurfaceCreated(surface: Surface) {
        val uri = activity.mediaUri ?: return
        // Any earlier player is released before a new one takes the surface.
        activity.videoPlayer?.release()
        activity.videoPlayer = VideoPlayer(activity, uri, surface)
    }
}
