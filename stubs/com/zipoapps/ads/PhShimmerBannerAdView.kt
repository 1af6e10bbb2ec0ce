// Stand-in for the ad SDK's banner view: a plain, empty view; no ad is loaded or shown.
package com.zipoapps.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class PhShimmerBannerAdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
