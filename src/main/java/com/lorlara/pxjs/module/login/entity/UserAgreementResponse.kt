/*
 * Response whose data field carries the UserAgreementEntity.
 */
package com.lorlara.pxjs.module.login.entity

import com.lorlara.lib.http.BaseResponse

data class UserAgreementResponse(val data: UserAgreementEntity): BaseResponse()
