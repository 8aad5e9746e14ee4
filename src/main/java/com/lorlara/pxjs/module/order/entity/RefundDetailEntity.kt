/*
 * Refund detail grouping goods, refund info and return address, each optional and null by default.
 */
package com.lorlara.pxjs.module.order.entity

import com.google.gson.annotations.SerializedName

/**
 * Gson reads the JSON keys goods_info, refund_info and refund_address into these renamed
 * properties.
 */
data class RefundDetailEntity(@SerializedName("goods_info") val goods: RefundGoodsEntity? = null,
                              @SerializedName("refund_info") val refundInfo: RefundInfoEntity? = null,
                              @SerializedName("refund_address") val refundAddress: RefundAddress? = null)
