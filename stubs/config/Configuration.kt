// Stand-in for the SDK's remote configuration (values set in code, defaults otherwise) and its own
// preferences (kept in memory).
package config

import rating.RateHelper

class Configuration {
    class Key<T : Any>(val default: T)

    val values = HashMap<Key<*>, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> get(key: Key<T>): T = (values[key] ?: key.default) as T

    fun isEnabled(key: Key<Boolean>) = get(key)

    companion object {
        val RATE_US_ON_EXIT = Key(true)
        val RATE_US_MODE = Key(RateHelper.RateMode.VALIDATE_INTENT)
    }
}

class Preferences {
    val values = HashMap<String, String>()

    object Reader {
        fun getString(preferences: Preferences, key: String, default: String) = preferences.values[key] ?: default
    }
}
