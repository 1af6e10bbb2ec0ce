package render

/** What the renderer draws with: background colour (r, g, b, a in 0..1), offsets and the fitted picture size, in pixels. */
class ImageTransform private constructor() {
    val backgroundColor = floatArrayOf(1f, 1f, 1f, 1f)
    var offsetX = 0f
    var offsetY = 0f
    var boundsWidth = 0
    var boundsHeight = 0

    companion object {
        private val instance = ImageTransform()

        fun getInstance() = instance
    }
}
