/*
 * Response whose data stays null unless supplied; callers must null-check it.
 */
package com.lorlara.pxjs.module.member.entity

import com.lorlara.lib.http.BaseResponse

class ScoreMallResponse(
        var data: ScoreMallData? = null
) : BaseResponse()
