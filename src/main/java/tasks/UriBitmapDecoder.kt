package tasks

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import newborder.photo.social.mi.activity.MainActivity

/** Decodes the chosen picture from its content uri. */
class UriBitmapDecoder(
    private val activity: MainActivity,
    private val uri: Uri,
    continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Bitmap {
    override suspend fun invoke(scope: CoroutineScope): Bitmap =
        activity.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
}
