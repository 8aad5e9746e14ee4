/*
 * Carries the reward center data on a BaseResponse; data may be null.
 */
package com.lorlara.pxjs.module.member.entity

import com.lorlara.lib.http.BaseResponse

data class RewardCenterResponse(
    val data: RewardCenterEntity? = null
) : BaseResponse()
