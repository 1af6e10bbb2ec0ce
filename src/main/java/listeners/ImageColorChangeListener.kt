/*
 * A GlImageView colour listener for the main activity.
 */
package listeners

import gl.GlImageView
import newborder.photo.social.mi.activity.MainActivity

/** Keeps the view behind the GL surface in the colour the renderer clears with. */
class ImageColorChangeListener(private val activity: MainActivity) : GlImageView.OnColorChangedListener {
    override fun onColorChanged(color: Int) {
        // This runs on the UI thread because GlImageView posts the call, so touching views here is
        // allowed.
        activity.binding.backgroundView.setBackgroundColor(color)
    }
}
