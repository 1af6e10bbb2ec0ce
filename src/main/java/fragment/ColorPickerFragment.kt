/*
 * A colour picker built in code. Its OK button hands an opaque RGB colour to MainActivity and then
 * pops the picker off the back stack.
 */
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
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = LinearLayout(requireContext())
        layout.orientation = LinearLayout.VERTICAL
        // Being clickable and opaque white keeps taps from reaching the views underneath while the
        // picker is shown.
        layout.isClickable = true
        layout.setBackgroundColor(Color.WHITE)
        // There are three sliders from 0 to 255, read in order as red, green and blue. All of them
        // start at 0, so pressing OK without moving them gives black.
        val sliders = List(3) { SeekBar(requireContext()).apply { max = 255 }.also(layout::addView) }
        layout.addView(Button(requireContext()).apply {
            setText(android.R.string.ok)
            setOnClickListener {
                (requireActivity() as MainActivity).setBackgroundColor(Color.rgb(sliders[0].progress, sliders[1].progress, sliders[2].progress))
                parentFragmentManager.popBackStack()
            }
        })
        return layout
    }
}
