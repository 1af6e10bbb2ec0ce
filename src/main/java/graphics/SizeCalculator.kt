/*
 * Layout math for the on-screen picture, which shares its result through ImageTransform.
 */
package graphics

import android.util.Size
import render.ImageTransform

object SizeCalculator {
    /** Fits width x height inside the container less [margin] on each side, keeping its shape; the result also
     *  becomes the bounds the picture may be moved within. */
    fun fitSize(width: Int, height: Int, margin: Int, containerWidth: Int, containerHeight: Int): Size {
        val boxWidth = containerWidth - 2 * margin
        val boxHeight = containerHeight - 2 * margin
        // For example, 1000 x 800 with margin 20 in 1080 x 1080 gives a 1040 x 1040 box, a scale
        // of min(1.04, 1.3) = 1.04 and a size of 1040 x 832.
        val scale = minOf(boxWidth.toFloat() / width, boxHeight.toFloat() / height)
        val size = Size(Math.round(width * scale), Math.round(height * scale))
        ImageTransform.getInstance().boundsWidth = size.width
        ImageTransform.getInstance().boundsHeight = size.height
        return size
    }
}
