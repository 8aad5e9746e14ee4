/*
 * Mutable form state for a refund request: its ids, refund type, goods status, reason, description
 * and images.
 */
package com.lorlara.pxjs.module.order.vm

data class RefundUIEntity(
    var refundId: Long = 0L,
    var orderId: Long = 0L,
    var goodsId: Long = 0L,
    var type: Int = 0,
    var goodsStatus: Int = 0,
    var reason: String? = null,
    var desc: String? = null,
    var images: String? = null
)
