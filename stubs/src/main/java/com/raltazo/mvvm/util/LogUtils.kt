// Stand-in for the com.raltazo.mvvm helper library: only the members this app calls.
package com.raltazo.mvvm.util

import android.util.Log

object LogUtils {
    private const val DEFAULT_TAG = "RaltazoMvvm"

    /** Logs [msg] at debug level under [tag]. */
    fun debugInfo(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    /** Logs [msg] at debug level under the library's own tag. */
    fun debugInfo(msg: String) {
        debugInfo(DEFAULT_TAG, msg)
    }
}
