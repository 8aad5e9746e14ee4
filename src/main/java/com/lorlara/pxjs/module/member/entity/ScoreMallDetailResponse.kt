/*
 * Response wrapping one item detail, defaulting to an all-empty item.
 */
package com.lorlara.pxjs.module.member.entity

import com.lorlara.lib.http.BaseResponse

class ScoreMallDetailResponse(
        var data: ScoreMallListData = ScoreMallListData()

) : BaseResponse()
