/*
 * Plain data for palette swatches and media items.
 */
package newborder.photo.social.mi.model

import android.net.Uri

class ColorModel {
    var color = 0
    var isSelected = false
}

/** A picture or video of the MediaStore; dateAdded is MediaStore's DATE_ADDED, duration in milliseconds. */
class MediaItem(val uri: Uri, val dateAdded: String) {
    /**
     * Photos keep the defaults of false and 0.
     */
    var isVideo = false
    var duration = 0L
}
