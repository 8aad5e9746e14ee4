/*
 * Response wrapping reward data, defaulting to an empty reward string.
 */
package com.lorlara.pxjs.module.member.entity

import com.lorlara.lib.http.BaseResponse

class SignResponse(var data:SignReward = SignReward()):BaseResponse()
