// Stand-in for the com.raltazo.mvvm helper library: only the members this app calls.
package com.raltazo.mvvm.ext.util

import android.util.Log

/** Logs this string at debug level under [tag]. */
fun String.logd(tag: String) {
    Log.d(tag, this)
}

/** Logs [message] at debug level under [tag]. */
@JvmName("logdMessage")
fun logd(message: String, tag: String) {
    Log.d(tag, message)
}
