/*
 * Describes one goods item, with price as text and score and count as integers; no field has a
 * default.
 */
package com.lorlara.pxjs.module.member.entity

data class GoodsData(
    val goods_id: Int,
    val goods_name: String,
    val goods_price: String,
    val goods_score: Int,
    val image: String,
    val total_num: Int
)
