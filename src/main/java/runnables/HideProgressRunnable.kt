package runnables

import android.view.View
import newborder.photo.social.mi.activity.MainActivity

class HideProgressRunnable(private val activity: MainActivity) : Runnable {
    override fun run() {
        activity.controlPanelBinding.progressBar.visibility = View.GONE
    }
}
