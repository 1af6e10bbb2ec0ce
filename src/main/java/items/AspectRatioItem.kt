/*
 * Pairs a ratio with a mutable selection flag for the ratio list.
 */
package items

import common.AspectRatio

class AspectRatioItem(val ratio: AspectRatio, var isSelected: Boolean)
