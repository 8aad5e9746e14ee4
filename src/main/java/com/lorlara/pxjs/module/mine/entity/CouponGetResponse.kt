/*
 * BaseResponse with one mutable uiPosition integer, starting at 0.
 */
package com.lorlara.pxjs.module.mine.entity

import com.lorlara.lib.http.BaseResponse

class CouponGetResponse : BaseResponse() {
    var uiPosition: Int = 0
}
