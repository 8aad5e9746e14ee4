package com.lorlara.pxjs.utils

import io.reactivex.functions.Consumer

object RxNew2Manager {

    abstract class ConsumerError<T : Throwable?> : Consumer<T?> {
        override fun accept(t: T?) {
            // Uses the throwable's message, or its string form when the message is null.
            onError(t?.message ?: t.toString())
        }

        abstract fun onError(t: String)
    }

}
