// Stand-in for the SDK's purchase screen: billing cannot be reached, so it says so and the user stays unpaid.
package purchase

import android.app.Activity
import android.app.AlertDialog

object PurchaseScreen {
    fun show(activity: Activity, source: String, requestCode: Int) {
        AlertDialog.Builder(activity).setTitle("Premium")
            .setMessage("Purchases are not available in this build ($source).")
            .setPositiveButton(android.R.string.ok, null).show()
    }
}
