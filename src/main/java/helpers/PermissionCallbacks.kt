/*
 * Function objects for denied access. A plain denial offers to ask again, while a permanent one
 * links to the app's page in system settings.
 */
package helpers

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.zipoapps.permissions.MultiplePermissionsRequester
import newborder.photo.social.mi.R
import newborder.photo.social.mi.activity.MainActivity

/** Access was denied: says why it is needed and offers to ask again. */
class PermissionDeniedCallback(
    private val activity: MainActivity,
    private val requester: MultiplePermissionsRequester
) : () -> Unit {
    override fun invoke() {
        AlertDialog.Builder(activity).setMessage(R.string.permission_rationale)
            .setPositiveButton(R.string.retry) { _, _ -> requester.request() }
            .setNegativeButton(android.R.string.cancel, null).show()
    }
}

/** Access was denied for good: offers the app's settings page, where it can still be granted. */
class PermissionPermanentlyDeniedCallback(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        AlertDialog.Builder(activity).setMessage(R.string.permission_settings)
            .setPositiveButton(R.string.open_settings) { _, _ ->
                activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.packageName, null)))
            }
            .setNegativeButton(android.R.string.cancel, null).show()
    }
}
