package common

enum class PreferenceKey { ASPECT_RATIO, BACKGROUND_COLOR, MARGIN, POSITION_X, POSITION_Y, RADIUS }
