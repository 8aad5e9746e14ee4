/*
 * Splash ad response whose data may be absent and defaults to null.
 */
package com.lorlara.pxjs.module.login.entity

import com.lorlara.lib.http.BaseResponse

data class SplashAdResponse(val data: SplashEntity? = null): BaseResponse()
