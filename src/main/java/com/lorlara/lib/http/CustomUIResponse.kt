/*
 * Holds a request's status and error, plus a list of result items that starts empty.
 */
package com.lorlara.lib.http

class CustomUIResponse<Response> : HttpResponseStatus {
    override var status: HttpResponseStatus.Status = HttpResponseStatus.Status.START
    override var exception: Throwable? = null
    var list: List<Response> = ArrayList()
}
