package helpers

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
            .setPositiveButton(R.string.retry) { _, _ -> requester.i() }
            .setNegativeButton(android.R.string.cancel, null).show()
    }
}
