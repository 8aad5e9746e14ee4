/*
 * Adds a nullable MemberTotalIncomeEntity payload, read from the data key, to the BaseResponse
 * envelope.
 */
package com.lorlara.pxjs.module.member.entity

import com.lorlara.lib.http.BaseResponse

data class MemberIncomeResponse(
    val data: MemberTotalIncomeEntity? = null
) : BaseResponse()
