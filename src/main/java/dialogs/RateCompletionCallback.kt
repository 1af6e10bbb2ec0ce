package dialogs

import newborder.photo.social.mi.activity.MainActivity
import premium.PremiumManager

class RateCompletionCallback(
    private val activity: MainActivity,
    private val index: Int,
    private val premiumManager: PremiumManager
) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
