/*
 * Response type whose data field holds a MemberNewEntity and is null by default.
 */
package com.lorlara.pxjs.module.member.entity

import com.lorlara.lib.http.BaseResponse

data class MemberNewResponse(val data: MemberNewEntity? = null): BaseResponse()
