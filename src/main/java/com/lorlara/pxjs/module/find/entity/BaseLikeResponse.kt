package com.lorlara.pxjs.module.find.entity

import com.lorlara.lib.http.BaseResponse

/**
 * 点赞成功之后
 */
data class BaseLikeResponse(
    var uiIndex: Int = 0
) : BaseResponse()
