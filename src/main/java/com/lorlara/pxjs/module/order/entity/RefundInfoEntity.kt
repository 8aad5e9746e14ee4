/*
 * Describes a refund's type, status, images and info lines; every field has a default, and
 * needSend comes from need_send.
 */
package com.lorlara.pxjs.module.order.entity

import com.google.gson.annotations.SerializedName

data class RefundInfoEntity(
    val type: String = "",
    val images: MutableList<String> = mutableListOf(),
    val status: Int = 0,
    @SerializedName("need_send") val needSend: Boolean = false,
    val info: MutableList<String> = mutableListOf(),
)
