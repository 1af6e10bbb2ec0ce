// Stand-in for the permissions library's requester: asks the system for the permissions through the
// activity's RequestMultiplePermissions launcher and hands the answer to onGranted, onDenied or
// onPermanentlyDenied (the system would no longer ask).
package com.zipoapps.permissions

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

class MultiplePermissionsRequester(private val activity: AppCompatActivity, private vararg val permissions: String) {
    var onGranted: (() -> Unit)? = null
    var onDenied: (() -> Unit)? = null
    var onPermanentlyDenied: (() -> Unit)? = null

    private val launcher = activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        val denied = result.filterValues { !it }.keys
        when {
            result.isEmpty() -> Unit // the request was cancelled
            denied.isEmpty() -> onGranted?.invoke()
            denied.any { activity.shouldShowRequestPermissionRationale(it) } -> onDenied?.invoke()
            else -> onPermanentlyDenied?.invoke()
        }
    }

    fun request() {
        launcher.launch(arrayOf(*permissions))
    }
}
