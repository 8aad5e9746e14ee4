/*
 * Serializable item record; every field has a default, so it can be built with no arguments.
 */
package com.lorlara.pxjs.module.member.entity

import com.lorlara.pxjs.module.product.entity.ProblemEntity
import com.lorlara.pxjs.module.product.entity.SpecEntity
import com.lorlara.pxjs.module.product.entity.SpecPriceEntity
import java.io.Serializable

/**
 * Most fields are strings defaulting to empty, including prices and store_count. goods_id alone is
 * an Int, defaulting to 0. problem alone is val, so its list cannot be reassigned.
 */
class ScoreMallListData(
        var content: String = "",
        var give_score_text: String = "",
        var goods_name: String = "",
        val problem: List<ProblemEntity> = ArrayList(),
        var image: String = "",
        var images: List<String> = ArrayList(),
        var is_hot: String = "",
        var is_new: String = "",
        var price_text: String = "",
        var goods_score: String = "",
        var goods_price: String = "",
        var location: String = "",
        var service: List<Service> = ArrayList(),
        var share_earn: String = "",
        var spec: List<SpecEntity> = arrayListOf(),
        var spec_goods_price: List<SpecPriceEntity> = arrayListOf(),
        var goods_id: Int = 0,
        var store_count: String = ""
) : Serializable
