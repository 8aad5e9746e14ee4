/*
 * Adds the stored account token as a token header to each request, reading it anew every time so a
 * changed token applies at once.
 */
package com.lorlara.lib.http

import android.text.TextUtils

import com.lorlara.lib.utils.AccountManager

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // 在这里重新实现 head
        val builder = request.newBuilder()
        if (!TextUtils.isEmpty(AccountManager.token)) {
            // addHeader appends, so a token header the request already has is kept.
            builder.addHeader("token", AccountManager.token)
        }
        return chain.proceed(builder.build())
    }
}
