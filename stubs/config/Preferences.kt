// Stand-in for the SDK's own preferences: kept in memory.
package config

class Preferences {
    val values = HashMap<String, String>()

    object Reader {
        fun getString(preferences: Preferences, key: String, default: String) = preferences.values[key] ?: default
    }
}
