package helpers

import common.OnMediaChangeListener

object BackStackHelper {
    /** A fragment was popped by back: the editor view comes back as it was. */
    fun onPopped(activity: OnMediaChangeListener) {
        activity.showPlaceholder()
    }
}
