// Stand-in for the SDK's logger: writes to the Android log.
package logging

import android.util.Log

object Logger {
    fun d(format: String, vararg args: Any?) {
        Log.d("Logger", String.format(format, *args))
    }
}
