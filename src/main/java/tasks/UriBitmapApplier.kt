package tasks

/** A picture from a uri is applied as one from the assets. */
typealias UriBitmapApplier = AssetBitmapApplier
