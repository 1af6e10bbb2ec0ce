package com.applovin.exoplayer2.i

import listeners.ImageColorChangeListener

/** The video path's colour listener: the same work as the picture path's. */
typealias o_2 = ImageColorChangeListener
