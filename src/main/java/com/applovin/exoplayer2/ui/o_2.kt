package com.applovin.exoplayer2.ui

import android.view.View
import newborder.photo.social.mi.activity.MainActivity

class o_2(private val activity: MainActivity, private val index: Int) : Runnable {
    override fun run() {
        activity.controlPanelBinding.progressBar.visibility = View.GONE
    }
}
