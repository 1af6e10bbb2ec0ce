package com.applovin.exoplayer2.i

import android.view.Surface
import gl.GlImageView
import newborder.photo.social.mi.activity.MainActivity
import render.VideoPlayer

/** Plays the chosen video on the surface the GL view hands over. */
class n_2(private val activity: MainActivity) : GlImageView.SurfaceListener {
    override fun onSurfaceCreated(surface: Surface) {
        val uri = activity.mediaUri ?: return
        activity.videoPlayer?.release()
        activity.videoPlayer = VideoPlayer(activity, uri, surface)
    }
}
