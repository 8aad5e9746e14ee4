package com.lorlara.pxjs.module.find.entity

import com.google.gson.annotations.SerializedName

/**
 * 发现列表商品数据结构
 */
data class FindGoodsEntity(
        val id: Int,
        @SerializedName("goods_name")
        val goodsName: String = "",
        val image: String = "",
        @SerializedName("market_price")
        val marketPrice: String = "",
        val price: String = "",
        @SerializedName("share_earn")
        val shareEarn: String = ""
)
