/*
 * Process-wide event bus: subscribers get only events posted after they subscribe, filtered by
 * class.
 */
package com.lorlara.lib.utils

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object RxBus {

    private val bus = PublishSubject.create<Any>()

    fun post(event: Any) {
        bus.onNext(event)
    }

    fun <T> toObservable(type: Class<T>): Observable<T> {
        return bus.ofType(type)
    }
}
