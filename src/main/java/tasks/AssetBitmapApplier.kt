package tasks

import android.graphics.Bitmap
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import newborder.photo.social.mi.activity.MainActivity

/** On the main thread: the decoded picture becomes the source, is shown, and the loading dialog goes. */
class AssetBitmapApplier(
    continuation: Continuation<*>?,
    private val bitmap: Bitmap,
    private val activity: MainActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.sourceBitmap = bitmap
        activity.setupGlView()
        activity.loadingDialog?.d()
    }
}
