/*
 * Adds one LotteryDoData to BaseResponse, defaulting to an instance with all default values.
 */
package com.lorlara.pxjs.module.member.entity

import com.lorlara.lib.http.BaseResponse

class LotteryDoResponse (var data:LotteryDoData = LotteryDoData()):BaseResponse() {
}
