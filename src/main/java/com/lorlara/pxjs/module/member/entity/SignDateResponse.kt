/*
 * Response whose data has no default and must be supplied.
 */
package com.lorlara.pxjs.module.member.entity

import com.lorlara.lib.http.BaseResponse

class SignDateResponse(var data:SignInfoDate):BaseResponse()
