/*
 * One group product row. Any nullable field defaults to null when it is left out.
 */
package com.lorlara.pxjs.module.group.entity

data class GroupProduct(
    val id: String,
    val goods_name: String,
    val image: String,
    val is_new: Boolean,
    val people: String? = null,//2人拼
    val market_price: String,
    val group_price: String? = null,
    val price: String? = null,
    val share_earn: String
)
