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
