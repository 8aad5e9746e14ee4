/*
 * Carries an ArrayList of UserBankData entries on the shared response base.
 */
package com.lorlara.pxjs.module.order.entity

import com.lorlara.lib.http.BaseResponse

data class UserBankBean(
    val data: ArrayList<UserBankData>
) : BaseResponse()
