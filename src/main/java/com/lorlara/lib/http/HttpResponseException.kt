package com.lorlara.lib.http

/**
 * A failed request: the server's code (or one of ERROR's codes for transport errors) and its message.
 */
class HttpResponseException(val code: Int, msg: String?) : Exception(msg) {
    /**
     * Codes from 1000 up mark client-side failures, apart from the server's codes.
     */
    enum class ERROR(val code: Int) {
        UNKNOWN(1000),
        PARSE(1001),
        CONNECT(1002),
        SSL(1003),
        TIMEOUT(1004),
        HOST(1005)
    }
}
