// Stand-in for the com.raltazo.mvvm helper library: only the members this app calls.
package com.raltazo.mvvm.ext.view

import android.widget.TextView

/** The view's text with leading and trailing whitespace removed; "" when empty. */
fun TextView.textStringTrim(): String = text.toString().trim()
