package runnables

import newborder.photo.social.mi.R
import newborder.photo.social.mi.activity.MainActivity
import photo.library.PhotoLibraryFragment

class OpenLibraryRunnable(private val activity: MainActivity) : Runnable {
    override fun run() {
        activity.supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_up, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
            .add(activity.binding.fragmentContainer.id, PhotoLibraryFragment(), "library")
            .addToBackStack("library")
            .commitAllowingStateLoss()
    }
}
