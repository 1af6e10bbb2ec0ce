package tasks

import android.content.ContentValues
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import gl.GlImageExporter
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import newborder.photo.social.mi.activity.MainActivity

/** Exports the framed picture and writes it as a JPEG into the shared Pictures collection. */
class SaveImageTask(
    private val activity: MainActivity,
    private val exporter: GlImageExporter,
    continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val handler = activity.resultHandler
        try {
            val bitmap = exporter.export()
            val resolver = activity.contentResolver
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "border_${System.currentTimeMillis()}.jpg")
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                values.put(MediaStore.Images.Media.IS_PENDING, 1)
            }
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            if (uri == null) {
                withContext(Dispatchers.Main) { handler.onFailed() }
                return
            }
            val written = resolver.openOutputStream(uri)!!.use {
                bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 95, it)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.clear()
                values.put(MediaStore.Images.Media.IS_PENDING, 0)
                resolver.update(uri, values, null, null)
            }
            withContext(Dispatchers.Main) { handler.onCompleted(uri, written) }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) { handler.onError() }
        }
    }
}
