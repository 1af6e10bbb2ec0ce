package common

enum class AspectRatio(val key: String, val width: Int, val height: Int) {
    SQUARE("1:1", 1, 1),
    PORTRAIT("4:5", 4, 5),
    STORY("9:16", 9, 16),
    CLASSIC("3:4", 3, 4),
    LANDSCAPE("4:3", 4, 3),
    WIDE("16:9", 16, 9)
}
