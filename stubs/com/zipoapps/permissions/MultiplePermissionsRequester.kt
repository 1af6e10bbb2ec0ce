// Stand-in for the permissions library's requester: asks the system for the permissions through the
// activity's RequestMultiplePermissions launcher and hands the answer to f (granted), g (denied) or
// h (denied for good: the system would no longer ask).
package com.zipoapps.permissions

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

class MultiplePermissionsRequester(private val activity: AppCompatActivity, private vararg val permissions: String) {
    var f: (() -> Unit)? = null
    var g: (() -> Unit)? = null
    var h: (() -> Unit)? = null

    private val launcher = activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        val denied = result.filterValues { !it }.keys
        when {
            result.isEmpty() -> Unit // the request was cancelled
            denied.isEmpty() -> f?.invoke()
            denied.any { activity.shouldShowRequestPermissionRationale(it) } -> g?.invoke()
            else -> h?.invoke()
        }
    }

    fun i() {
        launcher.launch(arrayOf(*permissions))
    }
}
