package com.lanvitro.giroffo.util

import com.lanvitro.giroffo.application.MeApplication

/**
 * Reads and writes the app's default preferences (MeApplication.spInstace()).
 */
class SharedPreferenceUtil {
    companion object {
        fun getInt(key: String, def: Int): Int = MeApplication.spInstace().getInt(key, def)

        fun putInt(key: String, value: Int) = MeApplication.spInstace().edit().putInt(key, value).apply()

        fun getLong(key: String, def: Long): Long = MeApplication.spInstace().getLong(key, def)

        fun putLong(key: String, value: Long) = MeApplication.spInstace().edit().putLong(key, value).apply()

        fun getString(key: String, def: String): String = MeApplication.spInstace().getString(key, def) ?: def

        fun putString(key: String, value: String) = MeApplication.spInstace().edit().putString(key, value).apply()

        fun getBoolean(key: String, def: Boolean): Boolean = MeApplication.spInstace().getBoolean(key, def)

        fun putBoolean(key: String, value: Boolean) = MeApplication.spInstace().edit().putBoolean(key, value).apply()
    }
}
