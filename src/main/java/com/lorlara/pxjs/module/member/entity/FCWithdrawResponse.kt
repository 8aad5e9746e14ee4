/*
 * Its data field is non-nullable and defaults to an empty FCWithdrawData.
 */
package com.lorlara.pxjs.module.member.entity

import com.lorlara.lib.http.BaseResponse

class FCWithdrawResponse(

    var data: FCWithdrawData = FCWithdrawData()

) : BaseResponse()
