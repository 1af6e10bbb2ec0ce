package utils

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import premium.PremiumManager

object AppUtils {
    fun hasPermission(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    fun isPremium() = PremiumManager.getInstance().hasPremium()
}
