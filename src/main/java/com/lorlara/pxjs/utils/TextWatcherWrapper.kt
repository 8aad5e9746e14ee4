/*
 * Adapts TextWatcher to a single callback: only afterTextChanged passes the edited text to
 * onChange, and the other two callbacks do nothing.
 */
package com.lorlara.pxjs.utils

import android.text.Editable
import android.text.TextWatcher

class TextWatcherWrapper(val onChange: (Editable?) -> Unit) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        onChange(s)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
