/*
 * Builds a Retrofit OrderApi on one shared OkHttpClient, using Gson conversion and a logging
 * interceptor whose level logs nothing.
 */
package com.lorlara.pxjs.utils

import com.lorlara.pxjs.module.order.model.OrderApi
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 *
 * @Description:订单特有api
 *
 */
object CreateHelper {

    val interceptor = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE)
    /**
     * These are seconds, because the builder applies TimeUnit.SECONDS, so 1000 is about 16.7
     * minutes.
     */
    const val TIMEOUT_CONNECTION = 1000
    const val TIMEOUT_READ = 1000
    var okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(interceptor)
        .connectTimeout(TIMEOUT_CONNECTION.toLong(), TimeUnit.SECONDS)
        .readTimeout(TIMEOUT_READ.toLong(), TimeUnit.SECONDS)
        .writeTimeout(TIMEOUT_READ.toLong(), TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    /**
     * Each call builds a new Retrofit instance but reuses okHttpClient.
     */
    fun createOrderApi(): OrderApi {
        return Retrofit.Builder()
            .baseUrl("https://shop-api.example")
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(OrderApi::class.java)
    }

}
