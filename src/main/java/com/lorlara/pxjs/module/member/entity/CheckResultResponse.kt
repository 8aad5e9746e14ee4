/*
 * Adds an optional UI entity and invite code to BaseResponse; both start null.
 */
package com.lorlara.pxjs.module.member.entity

import com.lorlara.lib.http.BaseResponse

class CheckResultResponse : BaseResponse() {
    var uiEntity: MemberProductUIEntity? = null
    var inviteCode: String? = null
}
