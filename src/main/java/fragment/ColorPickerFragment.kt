package fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import newborder.photo.social.mi.activity.MainActivity

/** Any colour for the background: red, green and blue sliders; OK applies the colour and closes the picker. */
class ColorPickerFragment : Fragment() {
    private val sliders = ArrayList<SeekBar>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.isClickable = true
        val preview = View(context)
        layout.addView(preview, ViewGroup.LayoutParams.MATCH_PARENT, (24 * resources.displayMetrics.density).toInt())
        fun color() = Color.rgb(sliders[0].progress, sliders[1].progress, sliders[2].progress)
        for (i in 0 until 3) {
            val slider = SeekBar(context)
            slider.max = 255
            slider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) =
                    preview.setBackgroundColor(color())
                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
            sliders.add(slider)
            layout.addView(slider)
        }
        preview.setBackgroundColor(color())
        layout.addView(Button(context).apply {
            setText(android.R.string.ok)
            setOnClickListener {
                (requireActivity() as MainActivity).setBackgroundColor2(color())
                parentFragmentManager.popBackStack()
            }
        })
        layout.setBackgroundColor(Color.WHITE)
        return layout
    }
}
