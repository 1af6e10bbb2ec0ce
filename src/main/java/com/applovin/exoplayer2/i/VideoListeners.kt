package com.applovin.exoplayer2.i

import android.view.Surface
import gl.GlImageView
import listeners.ImageColorChangeListener
import newborder.photo.social.mi.activity.MainActivity
import render.VideoPlayer

class n_2(private val activity: MainActivity) : GlImageView.SurfaceListener {
    override fun onSurfaceCreated(surface: Surface) {
        val uri = activity.mediaUri ?: return
        activity.videoPlayer?.release()
        activity.videoPlayer = VideoPlayer(activity, uri, surface)
    }
}

/** The video path's colour listener: the same work as the picture path's. */
typealias o_2 = ImageColorChangeListener
