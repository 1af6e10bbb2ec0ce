/*
 * A GLSurfaceView that acts as its own renderer, drawing a bitmap or a video stream as a rounded
 * rectangle over a cleared background. The mode is fixed when the GL surface is created. If a
 * surface listener is set, the view makes an external texture, wraps it in a Surface and hands
 * that to the listener on the UI thread; otherwise it uploads the bitmap. On each frame it clears,
 * reports colour changes, asks pictureRect where the picture belongs and has Drawer draw it there.
 */
package gl

import android.content.Context
import android.graphics.*
import android.opengl.*
import android.view.Surface
import common.BorderSettings
import common.GlScaleFilter
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import render.ImageTransform

/** Draws the picture, or the video frames of a surface it hands out, inside the border: background colour,
 *  margin scale, offsets and rounded corners as [ImageTransform], [GlScaleFilter] and [BorderSettings] say. */
class GlImageView(context: Context) : GLSurfaceView(context), GLSurfaceView.Renderer {

    fun interface SurfaceListener {
        fun onSurfaceCreated(surface: Surface)
    }

    fun interface OnColorChangedListener {
        fun onColorChanged(color: Int)
    }

    private var background = ImageTransform.getInstance().backgroundColor
    private var filter: GlScaleFilter? = null
    private var colorListener: OnColorChangedListener? = null
    var surfaceListener: SurfaceListener? = null
        private set
    /**
     * These fields are written on the UI thread and read on the GL thread, which is why they are
     * volatile.
     */
    @Volatile private var bitmap: Bitmap? = null
    @Volatile private var bitmapChanged = false
    /**
     * This is the picture size in pixels. While either dimension is 0, frames show only the clear
     * colour.
     */
    @Volatile var contentWidth = 0
    @Volatile var contentHeight = 0
    private var surfaceTexture: SurfaceTexture? = null
    private var drawer: Drawer? = null
    private var texture = 0
    private var lastColor = 0
    private var viewWidth = 0
    private var viewHeight = 0

    init {
        // This call must come before setRenderer, which starts the GL thread. No render mode is
        // set, so the default continuous mode redraws every frame and picks up colour, scale and
        // bitmap changes without a request.
        setEGLContextClientVersion(2)
        setRenderer(this)
    }

    fun setBackgroundColor(rgba: FloatArray) {
        background = rgba
    }

    fun setImageBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
        contentWidth = bitmap?.width ?: 0
        contentHeight = bitmap?.height ?: 0
        bitmapChanged = true
    }

    fun setGlFilter(filter: GlScaleFilter) {
        this.filter = filter
    }

    fun setOnColorChanged(listener: OnColorChangedListener) {
        colorListener = listener
    }

    /**
     * The listener is read only in onSurfaceCreated, so it must be set before the GL surface
     * exists to get the video path.
     */
    fun setSurfaceListener(listener: SurfaceListener) {
        surfaceListener = listener
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        val listener = surfaceListener
        // This runs on the GL thread each time a context is made, so the drawer and texture are
        // rebuilt from scratch.
        drawer = Drawer(listener != null)
        texture = Drawer.newTexture(if (listener != null) GLES11Ext.GL_TEXTURE_EXTERNAL_OES else GLES20.GL_TEXTURE_2D)
        if (listener != null) {
            val st = SurfaceTexture(texture)
            surfaceTexture = st
            val surface = Surface(st)
            // View.post moves the call from the GL thread to the UI thread.
            post { listener.onSurfaceCreated(surface) }
        } else {
            // A new context has lost the old texture, so the bitmap must be uploaded again on the
            // next frame.
            bitmapChanged = true
        }
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height)
        viewWidth = width
        viewHeight = height
    }

    override fun onDrawFrame(gl: GL10?) {
        // The floats are packed into an int to compare with lastColor, and listeners are called on
        // the UI thread through post.
        val color = Color.argb(background[3], background[0], background[1], background[2])
        if (color != lastColor) {
            lastColor = color
            colorListener?.let { post { it.onColorChanged(color) } }
        }
        GLES20.glClearColor(background[0], background[1], background[2], background[3])
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        // This is a copy because getTransformMatrix writes into it, and FLIP must stay intact for
        // bitmaps.
        val matrix = Drawer.FLIP.clone()
        val st = surfaceTexture
        if (st != null) {
            // Latches the newest video frame into the external texture. It must run on the GL
            // thread with the context current.
            st.updateTexImage()
            st.getTransformMatrix(matrix)
        } else if (bitmapChanged) {
            bitmapChanged = false
            bitmap?.let {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, it, 0)
            }
        }
        if (contentWidth > 0 && contentHeight > 0) {
            val scaleX = filter?.scaleX ?: BorderSettings.current.scaleX
            val scaleY = filter?.scaleY ?: BorderSettings.current.scaleY
            drawer?.draw(texture, matrix, pictureRect(contentWidth, contentHeight, viewWidth, viewHeight, scaleX, scaleY),
                viewWidth, viewHeight)
        }
    }

    class Drawer(external: Boolean) {
        private val program: Int
        /**
         * The four corners of the unit square form a triangle strip: 8 floats in 32 bytes. GL
         * reads the buffer directly, so it must be a direct buffer in native order, rewound to
         * position 0.
         */
        private val quad = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer()
            .put(floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)).also { it.position(0) }
        private val target = if (external) GLES11Ext.GL_TEXTURE_EXTERNAL_OES else GLES20.GL_TEXTURE_2D

        init {
            val sampler = if (external) "#extension GL_OES_EGL_image_external : require\nuniform samplerExternalOES"
            else "uniform sampler2D"
            program = GLES20.glCreateProgram()
            GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX))
            // An #extension line must precede all other shader code, which is why SAMPLER sits
            // first in FRAGMENT.
            GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT.replace("SAMPLER", sampler)))
            GLES20.glLinkProgram(program)
        }

        /** Draws [texture] into [rect], given in pixels of a frame [frameWidth] x [frameHeight] with y down. */
        fun draw(texture: Int, texMatrix: FloatArray, rect: RectF, frameWidth: Int, frameHeight: Int) {
            GLES20.glUseProgram(program)
            // Converts pixels to clip space with y flipped. In a 1000 x 1250 frame, left 0 becomes
            // -1 and top 225 becomes 1 - 0.36 = 0.64.
            GLES20.glUniform4f(GLES20.glGetUniformLocation(program, "uRect"),
                rect.left / frameWidth * 2 - 1, 1 - rect.top / frameHeight * 2,
                rect.right / frameWidth * 2 - 1, 1 - rect.bottom / frameHeight * 2)
            GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uSize"), rect.width(), rect.height())
            GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uRadius"), cornerRadius(rect))
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0)
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(target, texture)
            val position = GLES20.glGetAttribLocation(program, "aPos")
            GLES20.glEnableVertexAttribArray(position)
            GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, quad)
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        }

        private fun shader(type: Int, source: String): Int {
            val shader = GLES20.glCreateShader(type)
            GLES20.glShaderSource(shader, source)
            GLES20.glCompileShader(shader)
            return shader
        }

        companion object {
            /** Texture matrix for a bitmap: its first row is at t = 0. */
            val FLIP = floatArrayOf(1f, 0f, 0f, 0f, 0f, -1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 1f, 0f, 1f)

            /**
             * aPos runs from 0 to 1, starting at the rect's top-left corner; vPix is the same
             * point measured in rect pixels.
             */
            private const val VERTEX = """attribute vec2 aPos;
uniform vec4 uRect; uniform vec2 uSize; uniform mat4 uTexMatrix;
varying vec2 vTex; varying vec2 vPix;
void main() {
    gl_Position = vec4(mix(uRect.xy, uRect.zw, aPos), 0.0, 1.0);
    vTex = (uTexMatrix * vec4(aPos.x, 1.0 - aPos.y, 0.0, 1.0)).xy;
    vPix = aPos * uSize;
}"""
            /**
             * A rounded-rectangle test: q measures how far the pixel lies beyond the inner rect
             * shrunk by the radius, and a pixel further than the radius beyond it is discarded.
             * With a radius of half the short side, such as 320 for 800 x 640, the short ends
             * become semicircles. With a radius of 0, nothing is cut.
             */
            private const val FRAGMENT = """SAMPLER uTex;
precision mediump float;
uniform vec2 uSize; uniform float uRadius;
varying vec2 vTex; varying vec2 vPix;
void main() {
    vec2 q = abs(vPix - uSize * 0.5) - (uSize * 0.5 - uRadius);
    if (length(max(q, 0.0)) > uRadius) discard;
    gl_FragColor = texture2D(uTex, vTex);
}"""

            /**
             * Linear filtering smooths scaled pictures. Clamping to the edge stops edge texels
             * from wrapping around, and external textures accept only that wrap mode.
             */
            fun newTexture(target: Int): Int {
                val ids = IntArray(1)
                GLES20.glGenTextures(1, ids, 0)
                GLES20.glBindTexture(target, ids[0])
                GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
                GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
                GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
                GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
                return ids[0]
            }
        }
    }

    companion object {
        /** Where a picture of [width] x [height] stands in a frame: fitted, scaled by the margin and moved by the
         *  offsets, which are kept relative to the fitted bounds on screen. */
        fun pictureRect(width: Int, height: Int, frameWidth: Int, frameHeight: Int, scaleX: Float, scaleY: Float): RectF {
            val transform = ImageTransform.getInstance()
            val fit = minOf(frameWidth.toFloat() / width, frameHeight.toFloat() / height)
            val fittedWidth = width * fit
            val fittedHeight = height * fit
            // The on-screen offset is rescaled from boundsWidth, which SizeCalculator.fitSize
            // sets, to the fitted width here, so a move looks the same in preview and export. Zero
            // bounds mean no offset and no division by zero.
            val dx = if (transform.boundsWidth > 0) transform.offsetX / transform.boundsWidth * fittedWidth else 0f
            val dy = if (transform.boundsHeight > 0) transform.offsetY / transform.boundsHeight * fittedHeight else 0f
            val centerX = frameWidth / 2f + dx
            val centerY = frameHeight / 2f + dy
            return RectF(centerX - fittedWidth * scaleX / 2, centerY - fittedHeight * scaleY / 2,
                centerX + fittedWidth * scaleX / 2, centerY + fittedHeight * scaleY / 2)
        }

        /** The corner radius in pixels: radius 3 (100 %) rounds the shorter side fully. */
        fun cornerRadius(rect: RectF) = BorderSettings.current.cornerRadius / 3f * minOf(rect.width(), rect.height()) / 2f
    }
}
