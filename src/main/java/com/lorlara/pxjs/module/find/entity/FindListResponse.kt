package com.lorlara.pxjs.module.find.entity

import com.lorlara.lib.http.BaseResponse

/**
 * 发现列表接口响应
 */
data class FindListResponse(
        val data: FindEntity
) : BaseResponse()
