/*
 * Reply to an order cancel that also keeps a client-set uiPosition, starting at 0.
 */
package com.lorlara.pxjs.module.order.entity

import com.lorlara.lib.http.BaseResponse

class OrderCancelResponse : BaseResponse() {
    //用于记录UI
    var uiPosition = 0
}
