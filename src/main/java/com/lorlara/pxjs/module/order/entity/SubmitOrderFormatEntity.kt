/*
 * Gathers order submission values under snake_case names; only user_note may be null.
 */
package com.lorlara.pxjs.module.order.entity

data class SubmitOrderFormatEntity(
    val shop_id: Int,
    val user_note: String?,
    val coupon_id: Int,
    val goods_id: Int,
    val goods_num: Int,
    val item_id: Int,
    val cart_ids: String
)
