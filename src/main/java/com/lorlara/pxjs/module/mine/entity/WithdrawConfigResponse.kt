/*
 * Wraps one WithdrawConfigEntity as data, which defaults to null and must be checked.
 */
package com.lorlara.pxjs.module.mine.entity

import com.lorlara.lib.http.BaseResponse

data class WithdrawConfigResponse(val data: WithdrawConfigEntity? = null) : BaseResponse()
