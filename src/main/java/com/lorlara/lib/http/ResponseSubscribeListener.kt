/*
 * Turns the outcome of a request into calls on a wrapped SubscribeListener and handles expired
 * sessions along the way. onStart passes straight through. onSuccess branches on the business code
 * in the body. onFailure sends transport and parsing errors through handleThrowable, which maps
 * each one to an HttpResponseException with a code and a localized message. Both paths treat a 401
 * the same way: the stored account data is cleared and a LoginTokenInvalidEvent is posted on
 * RxBus, so both the listener and any bus subscriber learn of it.
 */
package com.lorlara.lib.http

import com.google.gson.JsonParseException
import com.lorlara.lib.R
import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.base.LoginTokenInvalidEvent
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.RxBus
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLException
import retrofit2.HttpException

open class ResponseSubscribeListener<Response : BaseResponse>(
    private val listener: SubscribeListener<Response>
) {

    open fun onStart() {
        listener.onStart()
    }

    open fun onSuccess(resp: Response) {
        val response = HttpResponse<Response>()
        // Codes 1 and 10001 both count as success. Any other code goes to the failure branch
        // unless it is 401; a null code gets 0 there.
        when (resp.code) {
            1, 10001 -> {
                response.status = HttpResponseStatus.Status.SUCCESS
                response.response = resp
                listener.onSuccess(resp)
            }
            401 -> {
                // Account data is cleared before the listener hears of the failure, so its handler
                // already sees a logged-out state; the bus event follows after.
                AccountManager.clearUserInfo()
                listener.onFailure(HttpResponseException(resp.code?: 401, resp.msg))
                RxBus.post(LoginTokenInvalidEvent())
            }
            else -> {
                response.status = HttpResponseStatus.Status.FAILURE
                val e = HttpResponseException(resp.code?: 0, resp.msg)
                response.exception = e
                listener.onFailure(e)
            }
        }
    }

    open fun onFailure(throwable: Throwable) {
        throwable.printStackTrace()
        val response = HttpResponse<Response>()
        response.status = HttpResponseStatus.Status.FAILURE
        val e = handleThrowable(throwable)
        response.exception = e
        listener.onFailure(e)
    }

    companion object {
        /**
         * The order of the when decides the code. For example, a SocketTimeoutException gets the
         * TIMEOUT code, and an HTTP 500 keeps 500 with the generic network message. Anything
         * unmatched gets UNKNOWN with the throwable's own message, which may be null.
         */
        fun handleThrowable(throwable: Throwable): HttpResponseException {
            var e: HttpResponseException
            when (throwable) {
                is ConnectException -> {
                    e = HttpResponseException(HttpResponseException.ERROR.CONNECT.code, BaseApplication.INSTANCE.resources.getString(R.string.connect_error))
                }
                is SSLException -> {
                    e = HttpResponseException(HttpResponseException.ERROR.SSL.code, BaseApplication.INSTANCE.resources.getString(R.string.ssl_error))
                }
                is TimeoutException, is SocketTimeoutException -> {
                    e = HttpResponseException(HttpResponseException.ERROR.TIMEOUT.code, BaseApplication.INSTANCE.resources.getString(R.string.timeout_error))
                }
                is UnknownHostException -> {
                    e = HttpResponseException(HttpResponseException.ERROR.HOST.code, BaseApplication.INSTANCE.resources.getString(R.string.host_error))
                }
                is JsonParseException -> {
                    e = HttpResponseException(HttpResponseException.ERROR.PARSE.code, BaseApplication.INSTANCE.resources.getString(R.string.parse_error))
                }
                is HttpException -> {
                    var msg = BaseApplication.INSTANCE.resources.getString(R.string.net_error)
                    if (throwable.code() == 401) {
                        AccountManager.clearUserInfo()
                        msg = BaseApplication.INSTANCE.resources.getString(R.string.token_invalid)
                        RxBus.post(LoginTokenInvalidEvent())
                    }
                    e = HttpResponseException(throwable.code(), msg)
                }
                else -> {
                    e = HttpResponseException(HttpResponseException.ERROR.UNKNOWN.code, throwable.message)
                }
            }
            return e
        }
    }
}
