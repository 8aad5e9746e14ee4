package com.lorlara.pxjs.utils

import io.reactivex.functions.Consumer

object RxNew2Manager {

    abstract class ConsumerError<T : Throwable?> : Consumer<T?> {
        override fun accept(t: T?) {
            // Assumes the throwable is an Exception with a non-null message; otherwise the cast or
            // the !! throws.
            onError((t as Exception).message!!)
        }

        abstract fun onError(t: String)
    }

}
