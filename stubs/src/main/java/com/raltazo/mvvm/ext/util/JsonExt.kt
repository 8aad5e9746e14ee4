// Stand-in for the com.raltazo.mvvm helper library: only the members this app calls.
package com.raltazo.mvvm.ext.util

import com.google.gson.Gson

private val gson = Gson()

/** This value as JSON via Gson; null gives "null" and a String becomes a quoted JSON string. */
fun Any?.toJson(): String = gson.toJson(this)

/** [value] as JSON, the same as value.toJson(). */
@JvmName("toJsonOf")
fun toJson(value: Any?): String = gson.toJson(value)
