/*
 * Holds one flow per event class in each of two maps, so every sender and receiver of a type meets
 * on the same flow. A flow is created on first use and never removed. on() wraps both flows of a
 * type in a LiveData that collects on the main thread only while that LiveData has active
 * observers.
 */
package com.lorlara.lib.utils

import androidx.lifecycle.LiveData
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

/**
 * Event bus keyed by the event's type: with() reaches current observers only, withSticky() is
 * also replayed to later ones; on() observes both while its observer is active.
 */
object SharedFlowBus {
    private val flows = ConcurrentHashMap<Class<*>, MutableSharedFlow<Any>>()
    private val stickyFlows = ConcurrentHashMap<Class<*>, MutableSharedFlow<Any>>()

    /**
     * javaObjectType puts a primitive class and its boxed class on one key. extraBufferCapacity 16
     * lets tryEmit succeed without suspending while up to 16 values wait for slow collectors; a
     * value emitted with no collector is dropped.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> with(type: Class<T>): MutableSharedFlow<T> =
        flows.getOrPut(type.kotlin.javaObjectType) { MutableSharedFlow(extraBufferCapacity = 16) } as MutableSharedFlow<T>

    /**
     * replay 1 keeps the latest value and hands it to each collector that starts later.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> withSticky(type: Class<T>): MutableSharedFlow<T> =
        stickyFlows.getOrPut(type.kotlin.javaObjectType) { MutableSharedFlow(replay = 1) } as MutableSharedFlow<T>

    inline fun <reified T : Any> withSticky(): MutableSharedFlow<T> = withSticky(T::class.java)

    fun <T : Any> on(type: Class<T>): LiveData<T> = object : LiveData<T>() {
        private var job: Job? = null
        override fun onActive() {
            // Each activation starts a fresh collection, so the sticky value is delivered again
            // after the LiveData was inactive.
            job = MainScope().launch { merge(with(type), withSticky(type)).collect { value = it } }
        }

        override fun onInactive() {
            // Stops collecting, so plain events sent while inactive are never seen here.
            job?.cancel()
        }
    }
}
