/*
 * Wraps a nullable ConfigEntity as data in a BaseResponse subclass.
 */
package com.lorlara.pxjs.module.home.entity

import com.lorlara.lib.http.BaseResponse

data class ConfigResponse(
    val data: ConfigEntity? = null
) : BaseResponse()
