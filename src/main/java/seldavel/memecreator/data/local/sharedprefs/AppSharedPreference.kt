/*
 * Wraps one private preferences file with typed getters and setters; the setters use apply, so
 * disk writes are queued while reads see the new value at once.
 */
package seldavel.memecreator.data.local.sharedprefs

import android.content.Context
import android.content.SharedPreferences

class AppSharedPreference(context: Context) {
    private var sharedPreferences: SharedPreferences
    fun getBool(key: String, defaultValue: Boolean): Boolean {
        return sharedPreferences.getBoolean(key, defaultValue)
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return sharedPreferences.getInt(key, defaultValue)
    }

    fun getString(key: String, defaultValue: String): String {
        // The platform returns defaultValue when the key is absent, and the assertion forces the
        // result to be non-null.
        return sharedPreferences.getString(key, defaultValue)!!
    }

    fun setBool(key: String, value: Boolean) {
        sharedPreferences.edit().putBoolean(key, value).apply()
    }

    fun setInt(key: String, value: Int) {
        sharedPreferences.edit().putInt(key, value).apply()
    }

    fun setString(key: String, value: String) {
        sharedPreferences.edit().putString(key, value).apply()
    }

    /**
     * Every instance opens the same file, shared_preference, so they all read and write the same
     * stored values.
     */
    init {
        sharedPreferences = context.getSharedPreferences("shared_preference", Context.MODE_PRIVATE)
    }
}
