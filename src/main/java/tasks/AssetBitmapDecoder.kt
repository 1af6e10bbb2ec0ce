package tasks

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import newborder.photo.social.mi.activity.MainActivity

/** Decodes a picture from the app's assets. */
class AssetBitmapDecoder(
    private val activity: MainActivity,
    private val name: String,
    continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Bitmap {
    override suspend fun invoke(scope: CoroutineScope): Bitmap =
        activity.assets.open(name).use { BitmapFactory.decodeStream(it) }
}
