/*
 * Shows a finished result full screen, for the URI string under "result": a looping VideoView when
 * "isVideo" is true, otherwise an ImageView.
 */
package fragment

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.VideoView
import androidx.fragment.app.Fragment

class ResultFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val uri = Uri.parse(requireArguments().getString("result"))
        val view = if (requireArguments().getBoolean("isVideo")) {
            VideoView(requireContext()).apply {
                setVideoURI(uri)
                // Looping is set on the prepared player, and start() then runs on the VideoView,
                // which is the receiver of apply.
                setOnPreparedListener { it.isLooping = true; start() }
            }
        } else {
            ImageView(requireContext()).apply { setImageURI(uri) }
        }
        view.setBackgroundColor(Color.BLACK)
        // Being clickable keeps taps on this view instead of passing them to whatever lies
        // beneath.
        view.isClickable = true
        return view
    }
}
