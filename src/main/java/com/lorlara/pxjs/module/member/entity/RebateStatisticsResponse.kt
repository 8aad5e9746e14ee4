/*
 * Carries the rebate income breakdown on a BaseResponse; data may be null.
 */
package com.lorlara.pxjs.module.member.entity

import com.lorlara.lib.http.BaseResponse

data class RebateStatisticsResponse(
    val data: RebateIncomeEntity? = null
) : BaseResponse()
