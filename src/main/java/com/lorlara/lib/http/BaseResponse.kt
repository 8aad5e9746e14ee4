package com.lorlara.lib.http

/**
 * Fields every server reply carries: code (1 or 10001 is success, 401 is an invalid token) and msg.
 */
open class BaseResponse {
    /**
     * Stays null when a reply has no code, which is neither success nor 401.
     */
    var code: Int? = null
    var msg: String? = null
}
