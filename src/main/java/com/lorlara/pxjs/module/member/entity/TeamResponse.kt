/*
 * Wraps TeamData in BaseResponse, defaulting to a TeamData whose three counts are zero.
 */
package com.lorlara.pxjs.module.member.entity

import com.lorlara.lib.http.BaseResponse

class TeamResponse(
    var data: TeamData = TeamData()
) : BaseResponse()
