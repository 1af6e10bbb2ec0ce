// Stand-in for the monetisation SDK's manager. No billing is reached: premium is off unless a test's own
// call sets it; analytics events go to the log; the back-press handler lets the app exit.
package premium

import android.app.Activity
import android.util.Log
import rating.RateHelper

class PremiumManager private constructor() {
    val rateHelper = RateHelper()
    val backPressHandler = BackPressHandler()
    val analytics = Analytics()
    val sessionState = SessionState()
    private var premium = false

    fun hasPremium() = premium

    /** For tests only: the real SDK learns this from billing. */
    fun setPremiumForTest(value: Boolean) {
        premium = value
    }

    class BackPressHandler {
        fun shouldExit(activity: Activity) = true
    }

    class Analytics {
        fun logEvent(name: String) {
            Log.i("Analytics", name)
        }
    }

    class SessionState {
        var happyMomentRequested = false
        var happyMomentPending = false
    }

    companion object {
        private val instance = PremiumManager()

        fun getInstance() = instance
    }
}
