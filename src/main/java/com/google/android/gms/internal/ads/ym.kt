package com.google.android.gms.internal.ads

import android.app.Dialog

class ym(private val index: Int) {
    var d: Any? = null

    fun d() {
        (d as Dialog?)?.dismiss()
    }
}
