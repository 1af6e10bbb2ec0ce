/*
 * Holds shared border state and the fixed lists of preference keys and aspect ratios.
 */
package common



/** The border in force: the picture's scale inside the frame and its corner radius (0..3). */
class BorderSettings {
    var scaleX = 1f
    var scaleY = 1f
    var cornerRadius = 0f

    companion object {
        val current = BorderSettings()
    }
}

class GlScaleFilter {
    var scaleX = 1f
    var scaleY = 1f

    fun setScale(x: Float, y: Float) {
        scaleX = x
        scaleY = y
    }
}

/**
 * MyPreferenceManager stores values under each constant's name, so renaming a constant loses
 * whatever was saved under the old name.
 */
enum class PreferenceKey { ASPECT_RATIO, BACKGROUND_COLOR, MARGIN, POSITION_X, POSITION_Y, RADIUS }

/**
 * key is both the label AspectRatioAdapter shows and the stored string getAspectRatio matches,
 * while width:height feeds GlImageExporter.frameSize.
 */
enum class AspectRatio(val key: String, val width: Int, val height: Int) {
    SQUARE("1:1", 1, 1),
    PORTRAIT("4:5", 4, 5),
    STORY("9:16", 9, 16),
    CLASSIC("3:4", 3, 4),
    LANDSCAPE("4:3", 4, 3),
    WIDE("16:9", 16, 9)
}
