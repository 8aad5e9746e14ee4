/*
 * Adds an optional MemberCalendarEntity to BaseResponse; data stays null unless a value is
 * supplied.
 */
package com.lorlara.pxjs.module.member.entity

import com.lorlara.lib.http.BaseResponse

data class MemberCalendarResponse(
    val data:MemberCalendarEntity? = null
):BaseResponse()
