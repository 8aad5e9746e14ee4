/*
 * Holds an order's shipping address; Gson maps full_address and is_default onto the fields, and
 * Serializable lets the object go through Java serialization.
 */
package com.lorlara.pxjs.module.order.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class OrderAddressEntity(
    val id: Int = 0,
    val consignee: String = "",
    val mobile: String = "",
    @SerializedName("full_address")
    val address: String = "",
    @SerializedName("is_default")
    val isDefault: Boolean = false,
) : Serializable
