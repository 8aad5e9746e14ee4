/*
 * Wraps an optional AboutUsEntity on BaseResponse; data may be null.
 */
package com.lorlara.pxjs.module.mine.entity

import com.lorlara.lib.http.BaseResponse

data class AboutUsResponse(
    val data: AboutUsEntity? = null
) :
    BaseResponse()
