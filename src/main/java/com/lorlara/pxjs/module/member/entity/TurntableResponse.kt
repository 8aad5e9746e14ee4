/*
 * Wraps TurntableData in BaseResponse, defaulting to empty award lists, zero counts and empty rule
 * text.
 */
package com.lorlara.pxjs.module.member.entity

import com.lorlara.lib.http.BaseResponse

class TurntableResponse(
    var data: TurntableData = TurntableData()
) : BaseResponse()
