/*
 * A function object that closes the main activity when invoked.
 */
package dialogs

import newborder.photo.social.mi.activity.MainActivity

class RateCompletionCallback(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
