/*
 * Response wrapper whose data holds an optional market category payload.
 */
package com.lorlara.pxjs.module.home.entity

import com.lorlara.lib.http.BaseResponse

data class MarketCateResponse(val data:MarketCateEntity? = null) :BaseResponse()
