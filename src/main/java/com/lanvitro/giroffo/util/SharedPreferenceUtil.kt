/*
 * Static get and put helpers over the app's shared preferences, one pair for each value type.
 */
package com.lanvitro.giroffo.util

import com.lanvitro.giroffo.application.MeApplication

/**
 * Reads and writes the app's default preferences (MeApplication.spInstance()).
 */
class SharedPreferenceUtil {
    companion object {
        fun getInt(key: String, def: Int): Int = MeApplication.spInstance().getInt(key, def)

        /**
         * apply updates memory at once and writes to disk in the background, so a get made right
         * after sees the new value.
         */
        fun putInt(key: String, value: Int) = MeApplication.spInstance().edit().putInt(key, value).apply()

        fun getLong(key: String, def: Long): Long = MeApplication.spInstance().getLong(key, def)

        fun putLong(key: String, value: Long) = MeApplication.spInstance().edit().putLong(key, value).apply()

        /**
         * The elvis operator keeps the result non-null even if a null was stored.
         */
        fun getString(key: String, def: String): String = MeApplication.spInstance().getString(key, def) ?: def

        fun putString(key: String, value: String) = MeApplication.spInstance().edit().putString(key, value).apply()

        fun getBoolean(key: String, def: Boolean): Boolean = MeApplication.spInstance().getBoolean(key, def)

        fun putBoolean(key: String, value: Boolean) = MeApplication.spInstance().edit().putBoolean(key, value).apply()
    }
}
