/*
 * Publishes request progress into an optional LiveData as one HttpResponse whose status moves from
 * START to SUCCESS or FAILURE. With a null LiveData, the callbacks post nothing.
 */
package com.lorlara.lib.http

import androidx.lifecycle.MutableLiveData

open class ViewModelSubscribeListener<Response : BaseResponse>(private val liveData: MutableLiveData<HttpResponse<Response>>?) : SubscribeListener<Response> {
    override fun onStart() {
        // The current value is changed in place and reposted with postValue, which works from
        // background threads. Fields from an earlier call, such as an old response or exception,
        // stay set.
        val value = liveData?.value?: HttpResponse()
        value.status = HttpResponseStatus.Status.START
        liveData?.postValue(value)
    }

    override fun onSuccess(resp: Response) {
        val value = liveData?.value?: HttpResponse()
        value.status = HttpResponseStatus.Status.SUCCESS
        value.response = resp
        liveData?.postValue(value)
    }

    override fun onFailure(throwable: Throwable) {
        throwable.printStackTrace()
        val value = liveData?.value?: HttpResponse()
        value.status = HttpResponseStatus.Status.FAILURE
        value.exception = throwable
        liveData?.postValue(value)
    }
}
