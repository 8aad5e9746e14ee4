/*
 * BaseResponse subclass adding a mutable uiPosition that defaults to 0.
 */
package com.lorlara.pxjs.module.order.entity

import com.lorlara.lib.http.BaseResponse

class ReceiveOrderResponse : BaseResponse() {
    var uiPosition = 0
}
