/*
 * Defines the status contract for response holders; statusTip turns status into display text,
 * using string resources for start and success and the exception's message, or an empty string,
 * for failure.
 */
package com.lorlara.lib.http

import com.lorlara.lib.R
import com.lorlara.lib.base.BaseApplication

interface HttpResponseStatus {

    enum class Status {
        START,
        SUCCESS,
        FAILURE
    }

    var status: Status

    var exception: Throwable?

    val statusTip: String get() {
        return when(status) {
            HttpResponseStatus.Status.START -> BaseApplication.INSTANCE.resources.getString(R.string.tip_start)
            HttpResponseStatus.Status.SUCCESS -> BaseApplication.INSTANCE.resources.getString(R.string.tip_success)
            HttpResponseStatus.Status.FAILURE -> {
                exception?.message?:""
            }
        }
    }
}
