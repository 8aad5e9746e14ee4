/*
 * Holds one call's status and error, plus the typed response, which is null until set.
 */
package com.lorlara.lib.http

class HttpResponse<Response : BaseResponse>: HttpResponseStatus {
    override var status: HttpResponseStatus.Status = HttpResponseStatus.Status.START
    override var exception: Throwable? = null
    var response: Response? = null
}
