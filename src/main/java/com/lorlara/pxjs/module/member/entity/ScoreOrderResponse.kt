/*
 * Response wrapping order data; defaults to an all-empty record, so data is never null.
 */
package com.lorlara.pxjs.module.member.entity

import com.lorlara.lib.http.BaseResponse

class ScoreOrderResponse(var data: ScoreOrderData = ScoreOrderData()):BaseResponse()
