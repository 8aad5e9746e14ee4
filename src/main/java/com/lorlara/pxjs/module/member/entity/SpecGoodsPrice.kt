/*
 * Serializable pricing for one goods specification, with market price, sale price and share
 * earning stored as text and stock as an integer.
 */
package com.lorlara.pxjs.module.member.entity

import java.io.Serializable

data class SpecGoodsPrice(
    val id: Int,
    val key: String,
    val key_name: String,
    val market_price: String,
    val price: String,
    val share_earn: String,
    val spec_img: String,
    val store_count: Int
) : Serializable
