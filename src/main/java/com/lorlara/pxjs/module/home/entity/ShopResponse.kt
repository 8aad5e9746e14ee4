/*
 * Wraps one shop's details, and data stays null when missing.
 */
package com.lorlara.pxjs.module.home.entity

import com.lorlara.lib.http.BaseResponse

data class ShopResponse(
    val data: ShopEntity? = null
) : BaseResponse()
