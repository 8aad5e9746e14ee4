/*
 * Wraps one SharedPreferences store per name, holding string, boolean and long values and
 * supporting clear. Each put goes through apply(), so the disk write is queued in the background,
 * and a get that follows in the same process already sees the new value.
 */
package com.lorlara.lib.utils

import android.content.Context
import android.content.SharedPreferences
import com.lorlara.lib.base.BaseApplication

/**
 * The app's SharedPreferences stores ("app_config" unless named).
 */
class SPUtil private constructor(name: String = "app_config") {
    private val sp: SharedPreferences =
        BaseApplication.INSTANCE.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun putString(key: String, value: String) = sp.edit().putString(key, value).apply()
    /**
     * Returns null when the key was never written or has been cleared.
     */
    fun getString(key: String): String? = sp.getString(key, null)
    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()
    fun getBoolean(key: String, default: Boolean): Boolean = sp.getBoolean(key, default)
    fun putLong(key: String, value: Long) = sp.edit().putLong(key, value).apply()
    fun getLong(key: String, default: Long): Long = sp.getLong(key, default)
    fun clear() = sp.edit().clear().apply()

    companion object {
        // Each call makes a new wrapper. Within one process the platform hands back the same
        // SharedPreferences object for a given name, so separate instances over one store see the
        // same data.
        fun getInstance() = SPUtil()
        /** A store of its own, e.g. ConfigManager's "config". */
        fun getInstance(name: String) = SPUtil(name)
    }
}
