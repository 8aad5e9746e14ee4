/*
 * Describes one refund record: order and goods ids, a numeric type with its text, a status, the
 * refund amount as a string, and optional goods and ShopEntity details.
 */
package com.lorlara.pxjs.module.mine.entity

import com.google.gson.annotations.SerializedName
import com.lorlara.pxjs.module.product.entity.ShopEntity

data class RefundListEntity(
    val id: Long,
    @SerializedName("order_id")
    val orderId: Long,
    @SerializedName("goods_id")
    val goodsId: Long,
    val type: Int,
    @SerializedName("type_text")
    val typeText: String,
    val status: Int,
    @SerializedName("refund_money")
    val refundMoney: String = "",
    @SerializedName("order_goods")
    val goods: RefundListGoodsEntity? = null,
    val shop: ShopEntity? = null
) {
}
