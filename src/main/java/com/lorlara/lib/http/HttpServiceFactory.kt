/*
 * Builds Retrofit proxies that parse JSON with a shared Gson and return RxJava 2 types. A single
 * OkHttpClient builder, set up once, holds 40-second connect, read and write timeouts, retry on
 * connection failure and the token header interceptor. Each createService call builds a client
 * from that builder for the given base URL.
 */
package com.lorlara.lib.http

import com.hjq.gson.factory.GsonFactory

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object HttpServiceFactory {
    private val mHttpClientBuilder: OkHttpClient.Builder

    init {
        mHttpClientBuilder = OkHttpClient.Builder()
            .connectTimeout(40, TimeUnit.SECONDS)
            .readTimeout(40, TimeUnit.SECONDS)
            .writeTimeout(40, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(HeaderInterceptor())
    }

    fun <ApiService> createService(clazz: Class<ApiService>, baseUrl: String): ApiService {
        // A new client and Retrofit instance are built on every call, so each BaseManager instance
        // gets its own.
        return Retrofit.Builder()
            .client(mHttpClientBuilder.build())
            .addConverterFactory(GsonConverterFactory.create(GsonFactory.getSingletonGson()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(baseUrl)
            .build()
            .create(clazz)
    }
}
