/*
 * Subscribes to a stream of responses, calling onSuccess when code equals 1 and onError for any
 * other code. A thrown error goes to no callback; its message is shown as a toast on the given
 * activity instead.
 */
package com.lorlara.pxjs.utils

import com.lorlara.lib.base.BaseActivity
import com.lorlara.lib.http.BaseResponse as Basebean

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

fun <T : Basebean> Observable<T>.sss(view: BaseActivity, onSuccess: (T) -> Unit, onError: (T) -> Unit): Disposable
{
    return subscribe(Consumer { entity ->
        if (entity.code == 1)
        {
            onSuccess(entity)
        } else
        {
            onError(entity)
        }
    }, object : RxNew2Manager.ConsumerError<Throwable>()
    {
        override fun onError(t: String)
        {
            view.toast(t)
        }
    })
}
