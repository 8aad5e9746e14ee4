/*
 * Holds shipping code, number, name and a nullable image, each defaulting to empty when built in
 * Kotlin.
 */
package com.lorlara.pxjs.module.order.entity

import com.google.gson.annotations.SerializedName

data class OrderShippingEntity(
    @SerializedName("shipping_code")
    val shippingCode: String = "",
    @SerializedName("shipping_no")
    val shippingNo: String = "",
    @SerializedName("shipping_name")
    val shippingName: String = "",
    val image: String? = ""
)
