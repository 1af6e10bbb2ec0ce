// Stand-in for the SDK's "happy moment" task, which would show an interstitial ad after a delay: it waits,
// then clears the pending flag; no ad is shown.
package premium

import android.app.Activity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class HappyMomentTask(
    private val delayMs: Long,
    private val premiumManager: PremiumManager,
    private val activity: Activity,
    private val requestCode: Int,
    private val onDone: Runnable?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(delayMs)
        premiumManager.sessionState.happyMomentPending = false
        onDone?.run()
    }
}
