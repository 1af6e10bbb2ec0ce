package com.yandex.mobile.ads.impl

import newborder.photo.social.mi.activity.MainActivity

class H6_2(private val activity: MainActivity, private val index: Int) : Runnable {
    override fun run() {
        activity.setupGlView()
    }
}
