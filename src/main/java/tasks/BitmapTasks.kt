package tasks

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import newborder.photo.social.mi.activity.MainActivity

class AssetBitmapDecoder(
    private val activity: MainActivity,
    private val name: String
) : suspend (CoroutineScope) -> Bitmap {
    override suspend fun invoke(scope: CoroutineScope): Bitmap =
        activity.assets.open(name).use { BitmapFactory.decodeStream(it) }
}

class UriBitmapDecoder(
    private val activity: MainActivity,
    private val uri: Uri
) : suspend (CoroutineScope) -> Bitmap {
    override suspend fun invoke(scope: CoroutineScope): Bitmap =
        activity.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
}

/** On the main thread: the decoded picture becomes the source, is shown, and the loading dialog goes. */
class BitmapApplier(
    private val bitmap: Bitmap,
    private val activity: MainActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.sourceBitmap = bitmap
        activity.setupGlView()
        activity.loadingDialog?.dismiss()
    }
}
