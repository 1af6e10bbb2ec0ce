/*
 * A plain text screen built in code that shows a title and body passed as intent extras.
 */
package newborder.photo.social.mi.activity

import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import newborder.photo.social.mi.view.TextViewBold
import newborder.photo.social.mi.view.TextViewRegular
import settings.SettingsConfig

class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        // This converts 16 dp to pixels, for example 42 at density 2.625.
        val padding = (16 * resources.displayMetrics.density).toInt()
        layout.setPadding(padding, padding, padding, padding)
        // A missing extra gives null, which the TextView shows as empty text.
        layout.addView(TextViewBold(this).apply { text = intent.getStringExtra(SettingsConfig.TITLE) })
        layout.addView(TextViewRegular(this).apply { text = intent.getStringExtra(SettingsConfig.TEXT) })
        setContentView(layout)
    }
}
