package common

/** The scale the GL view draws the picture at inside its frame. */
class GlScaleFilter {
    var scaleX = 1f
    var scaleY = 1f

    fun setScale(x: Float, y: Float) {
        scaleX = x
        scaleY = y
    }
}
