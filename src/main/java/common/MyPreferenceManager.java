/*
 * Gives thin access to shared preferences through a static instance, and both public fields must
 * be set before any call.
 */
package common;

import android.content.SharedPreferences;

public class MyPreferenceManager {
    public static MyPreferenceManager instance;

    public SharedPreferences preferences;

    public void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    /** The ratio stored under ASPECT_RATIO; square when none is stored. */
    public AspectRatio getAspectRatio() {
        // A missing entry yields null, and an unknown string matches no key, so both cases fall
        // through to SQUARE.
        String key = preferences.getString(PreferenceKey.ASPECT_RATIO.toString(), null);
        for (AspectRatio ratio : AspectRatio.values()) {
            if (ratio.getKey().equals(key)) return ratio;
        }
        return AspectRatio.SQUARE;
    }
}
