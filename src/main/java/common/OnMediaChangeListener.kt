/*
 * Callbacks for showing a placeholder, showing media, or reporting a chosen picture or video.
 */
package common

import android.net.Uri

interface OnMediaChangeListener {
    fun showPlaceholder()
    fun showMedia(mediaUri: Uri, isVideo: Boolean)
    fun onMediaSelected(mediaUri: Uri, isVideo: Boolean)
}
