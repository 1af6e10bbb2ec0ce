package androidx.appcompat.widget

import newborder.photo.social.mi.R
import newborder.photo.social.mi.activity.MainActivity
import photo.library.PhotoLibraryFragment

class g0_2(private val activity: MainActivity, private val index: Int) : Runnable {
    override fun run() {
        activity.supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_up, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
            .add(activity.binding.fragmentContainer.id, PhotoLibraryFragment(), "library")
            .addToBackStack("library")
            .commitAllowingStateLoss()
    }
}
