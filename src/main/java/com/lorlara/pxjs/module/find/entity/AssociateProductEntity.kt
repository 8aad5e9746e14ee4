package com.lorlara.pxjs.module.find.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 发现-》关联商品
 */
data class AssociateProductEntity(
    @SerializedName("goods_id")
    val goodsId: Long,
    @SerializedName("goods_name")
    val goodsName: String = "",
    /**
     * 商品封面图片
     */
    val image: String = "",
    @SerializedName("goods_price")
    val goodsPrice: String = ""
) : MultiItemEntity, Serializable {

    companion object {
        /**
         * These plain vals are read at runtime, not compile-time constants.
         */
        val TYPE_NONE = 0
        val TYPE_PRODUCT = 1
    }

    /**
     * Instances made in code default to TYPE_PRODUCT; Gson skips the constructor, so parsed items
     * hold 0 (TYPE_NONE) until the view model sets their type.
     */
    override var itemType: Int = TYPE_PRODUCT

}
