// Stand-in for the SDK's rate-us helper: a plain dialog that records the answer as "rate_intent"
// ("positive" or "negative") and runs the callback when it closes; no store page is opened.
package rating

import android.app.Activity
import android.app.AlertDialog
import config.Configuration
import config.Preferences
import premium.PremiumManager

class RateHelper {
    val configuration = Configuration()
    val preferences = Preferences()

    enum class RateMode { VALIDATE_INTENT, ALL, NONE }

    companion object {
        fun showRateDialog(activity: Activity, callback: () -> Unit) {
            val preferences = PremiumManager.getInstance().rateHelper.preferences
            AlertDialog.Builder(activity).setTitle("Rate Photo Border")
                .setPositiveButton("Rate") { _, _ -> preferences.values["rate_intent"] = "positive" }
                .setNegativeButton("Not now") { _, _ -> preferences.values["rate_intent"] = "negative" }
                .setOnDismissListener { callback() }
                .show()
        }
    }
}
