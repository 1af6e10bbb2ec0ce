package settings

import android.os.Bundle
import androidx.core.os.bundleOf

/** What the settings screen shows: a title, a text and further settings passed on as they are. */
class SettingsConfig(private val title: String?, private val text: String?, private vararg val extras: Any?) {
    fun toBundle(): Bundle {
        val bundle = bundleOf(TITLE to title, TEXT to text)
        extras.forEachIndexed { i, value -> if (value != null) bundle.putAll(bundleOf("extra_$i" to value)) }
        return bundle
    }

    companion object {
        const val TITLE = "title"
        const val TEXT = "text"
    }
}
