package tasks

import android.app.Activity
import android.content.ContentValues
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import gl.GlImageExporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import newborder.photo.social.mi.activity.MainActivity

class SaveImageTask(
    private val activity: MainActivity,
    private val exporter: GlImageExporter
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val handler = activity.resultHandler
        try {
            val bitmap = exporter.export()
            val uri = insert(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg", Environment.DIRECTORY_PICTURES)
            if (uri == null) {
                withContext(Dispatchers.Main) { handler.onFailed() }
                return
            }
            val written = activity.contentResolver.openOutputStream(uri)!!.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            publish(activity, uri)
            withContext(Dispatchers.Main) { handler.onCompleted(uri, written) }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) { handler.onError() }
        }
    }

    companion object {
        /** A new entry in a shared collection, pending until published; null when the store refuses it. */
        fun insert(activity: Activity, collection: Uri, mime: String, directory: String): Uri? {
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "border_" + System.currentTimeMillis())
            values.put(MediaStore.MediaColumns.MIME_TYPE, mime)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory)
                values.put(MediaStore.MediaColumns.IS_PENDING, 1)
            }
            return activity.contentResolver.insert(collection, values)
        }

        fun publish(activity: Activity, uri: Uri) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.IS_PENDING, 0)
            activity.contentResolver.update(uri, values, null, null)
        }
    }
}
