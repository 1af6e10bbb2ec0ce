/*
 * Returns the screen to its placeholder when a back-stack entry is popped.
 */
package helpers

import common.OnMediaChangeListener

object BackStackHelper {
    fun onPopped(activity: OnMediaChangeListener) {
        activity.showPlaceholder()
    }
}
