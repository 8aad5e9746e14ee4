/*
 * Holds a shop's id, name and image, read from snake_case keys.
 */
package com.lorlara.pxjs.module.order.entity

import com.google.gson.annotations.SerializedName

data class OrderListShopEntity(
    val id: Int,
    @SerializedName("shop_name")
    val shopName: String = "",
    @SerializedName("shop_img")
    val shopImg: String = ""
)
