/*
 * Holds the amount and order_sn returned for a placed order.
 */
package com.lorlara.pxjs.module.order.entity

import com.google.gson.annotations.SerializedName

data class OrderSubmitEntity(@SerializedName("order_amount") val orderAmount: Double,
                             @SerializedName("order_sn") val orderSignNumber: String) {
    /**
     * These are body properties, so equals, hashCode and copy ignore them.
     */
    var orderId: Long = 0
    var uiPosition = 0
}
