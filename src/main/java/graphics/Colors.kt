/*
 * A fixed palette of 36 colours stored as packed ARGB ints, six literals per row.
 */
package graphics

object Colors {
    /**
     * Each hex literal exceeds Int's range and is typed Long in Kotlin, so toInt keeps the same 32
     * bits as an Int.
     */
    val PALETTE = intArrayOf(
        0xFFFFFFFF.toInt(), 0xFF000000.toInt(), 0xFF9E9E9E.toInt(), 0xFF607D8B.toInt(), 0xFF795548.toInt(), 0xFFF5F5DC.toInt(),
        0xFFF44336.toInt(), 0xFFE91E63.toInt(), 0xFF9C27B0.toInt(), 0xFF673AB7.toInt(), 0xFF3F51B5.toInt(), 0xFF2196F3.toInt(),
        0xFF03A9F4.toInt(), 0xFF00BCD4.toInt(), 0xFF009688.toInt(), 0xFF4CAF50.toInt(), 0xFF8BC34A.toInt(), 0xFFCDDC39.toInt(),
        0xFFFFEB3B.toInt(), 0xFFFFC107.toInt(), 0xFFFF9800.toInt(), 0xFFFF5722.toInt(), 0xFFFFCDD2.toInt(), 0xFFF8BBD0.toInt(),
        0xFFE1BEE7.toInt(), 0xFFC5CAE9.toInt(), 0xFFBBDEFB.toInt(), 0xFFB2EBF2.toInt(), 0xFFC8E6C9.toInt(), 0xFFFFF9C4.toInt(),
        0xFFFFE0B2.toInt(), 0xFFB71C1C.toInt(), 0xFF1A237E.toInt(), 0xFF004D40.toInt(), 0xFF33691E.toInt(), 0xFF3E2723.toInt()
    )
}
