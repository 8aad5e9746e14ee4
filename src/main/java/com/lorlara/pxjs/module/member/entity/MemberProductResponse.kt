/*
 * Wraps a single member product in a BaseResponse; data stays null unless supplied.
 */
package com.lorlara.pxjs.module.member.entity

import com.lorlara.lib.http.BaseResponse

data class MemberProductResponse(val data: MemberProductEntity? = null) : BaseResponse()
