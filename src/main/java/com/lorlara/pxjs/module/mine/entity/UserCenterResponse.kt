package com.lorlara.pxjs.module.mine.entity

import com.lorlara.lib.http.BaseResponse

/**
 * 用户信息、订单统计
 */
data class UserCenterResponse(
        val data: UserCenterEntity? = null
) : BaseResponse()
