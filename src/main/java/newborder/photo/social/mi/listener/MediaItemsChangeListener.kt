/*
 * Receives the media item the user tapped in the photo grid.
 */
package newborder.photo.social.mi.listener

import newborder.photo.social.mi.model.MediaItem

interface MediaItemsChangeListener {
    fun onMediaItemClick(item: MediaItem)
}
