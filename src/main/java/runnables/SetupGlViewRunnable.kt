package runnables

import newborder.photo.social.mi.activity.MainActivity

class SetupGlViewRunnable(private val activity: MainActivity) : Runnable {
    override fun run() {
        activity.setupGlView()
    }
}
