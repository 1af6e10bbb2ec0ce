package newborder.photo.social.mi.other

import newborder.photo.social.mi.model.MediaItem

/** Newest first. */
class MediaDateComparator : Comparator<MediaItem> {
    override fun compare(a: MediaItem, b: MediaItem) = b.dateAdded.toLong().compareTo(a.dateAdded.toLong())
}
