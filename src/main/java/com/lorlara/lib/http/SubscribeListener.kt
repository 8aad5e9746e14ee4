/*
 * Callback contract whose empty defaults let implementers override only the events they need.
 */
package com.lorlara.lib.http

interface SubscribeListener<Response : BaseResponse> {
    fun onStart() {}
    fun onSuccess(resp: Response) {}
    fun onFailure(throwable: Throwable) {}
}
