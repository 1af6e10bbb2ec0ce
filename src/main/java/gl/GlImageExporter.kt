/*
 * Produces the saved image with a software Canvas, reusing GlImageView's rect and radius math so
 * the file matches the preview. The frame size comes from the stored aspect ratio and the source
 * size.
 */
package gl

import android.graphics.*
import android.util.Size
import common.BorderSettings
import common.MyPreferenceManager
import newborder.photo.social.mi.activity.MainActivity
import render.ImageTransform

/** Renders the framed picture at the source's full size: the frame has the chosen ratio and holds the whole
 *  source; the picture stands in it as [GlImageView] shows it. */
class GlImageExporter(private val glImageView: GlImageView) {
    fun export(): Bitmap {
        // The !! throws a NullPointerException when no source bitmap is loaded.
        val source = (glImageView.context as MainActivity).sourceBitmap!!
        val frame = frameSize(source.width, source.height)
        val frameWidth = frame.width
        val frameHeight = frame.height
        val output = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val color = ImageTransform.getInstance().backgroundColor
        // The colour is stored as floats in r, g, b, a order, while argb takes alpha first.
        canvas.drawColor(Color.argb(color[3], color[0], color[1], color[2]))
        val settings = BorderSettings.current
        val rect = GlImageView.pictureRect(source.width, source.height, frameWidth, frameHeight, settings.scaleX, settings.scaleY)
        val shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val matrix = Matrix()
        // FILL maps the whole source onto rect, so the picture is stretched whenever scaleX and
        // scaleY differ.
        matrix.setRectToRect(RectF(0f, 0f, source.width.toFloat(), source.height.toFloat()), rect, Matrix.ScaleToFit.FILL)
        shader.setLocalMatrix(matrix)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        paint.shader = shader
        val radius = GlImageView.cornerRadius(rect)
        canvas.drawRoundRect(rect, radius, radius, paint)
        return output
    }

    companion object {
        /** The smallest frame of the chosen ratio that holds the whole of [width] x [height]. */
        fun frameSize(width: Int, height: Int): Size {
            val ratio = MyPreferenceManager.instance.getAspectRatio()
            // The frame tries the source's full width first. For 1000 x 800 at 4:5, the height
            // comes to 1250, which holds 800, giving 1000 x 1250. At 16:9 the height is only 563,
            // too short, so the width becomes round(800 * 16 / 9) = 1422.
            val frameHeight = Math.round(width.toFloat() * ratio.height / ratio.width)
            return if (frameHeight >= height) Size(width, frameHeight)
            else Size(Math.round(height.toFloat() * ratio.width / ratio.height), height)
        }
    }
}
