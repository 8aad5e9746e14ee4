/*
 * Response wrapping a single member order detail as data, null when absent.
 */
package com.lorlara.pxjs.module.member.entity

import com.lorlara.lib.http.BaseResponse

data class MemberOrderDetailResponse(
    val data: MemberOrderDetailEntity? = null,
) : BaseResponse()
