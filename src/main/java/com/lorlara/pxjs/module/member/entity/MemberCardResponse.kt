/*
 * Adds a nullable MemberEntity payload, read from the data key, to the BaseResponse envelope.
 */
package com.lorlara.pxjs.module.member.entity

import com.lorlara.lib.http.BaseResponse

data class MemberCardResponse(
    val data: MemberEntity? = null
) : BaseResponse()
