/*
 * Holds one product as read from JSON with Gson, covering pricing, stock, sales, media, specs, the
 * seller shop, service tags, sharing data and group-buy details. Each @SerializedName maps a
 * snake_case JSON key onto a camelCase property. Where alternate names are listed, either key
 * fills the property, so goodsContent reads "goods_content" or "content", and storeCount reads
 * "store_count" or "stock_num". Properties without the annotation, such as share_earn or
 * last_time, keep the key's own spelling as the property name.
 */
package com.lorlara.pxjs.module.product.entity

import com.google.gson.annotations.SerializedName

/**
 * Only id has no default. isCollect and last_time are the only var properties, so those two can
 * change on an existing instance: for example, setting the collected flag or lowering the
 * group-buy countdown without building a new object. Every other property stays fixed once the
 * object is created.
 */
data class ProductEntity(
    val id: Int,
    @SerializedName(value = "goods_name")
    val goodsName: String = "",
    @SerializedName(value = "goods_content", alternate = ["content"])
    val goodsContent: String = "",
    @SerializedName(value = "market_price") // 原价
    val marketPrice: String = "",
    val price: String = "", // 售价
    @SerializedName(value = "sales_sum")
    val saleCount: Int = 0, // 销量

    @SerializedName(value = "store_count", alternate = ["stock_num"]) //商品库存
    val storeCount: Int = 0,
    @SerializedName(value = "active_type")
    val activeType: Int? = 0, // 活动类型
    @SerializedName(value = "start_time")
    val startTime: Long = 0,
    @SerializedName(value = "end_time")
    val endTime: Long = 0,
    val video: String = "",
    val image: String = "",
    val images: List<String> = mutableListOf(),
    val rank: Int = 0,
    val spec: MutableList<SpecEntity> = mutableListOf(),
    @SerializedName(value = "spec_goods_price")
    val specPrice: List<SpecPriceEntity> = mutableListOf(),

    val comment: CommentEntity? = null,
    val shop: ShopEntity? = null,
    @SerializedName(value = "is_collect")
    var isCollect: Boolean = false,
    @SerializedName(value = "is_new")
    val isNew: String = "",
    @SerializedName(value = "is_hot")
    val isHot: String = "", //是否热销
    val service: MutableList<ServiceTagEntity> = mutableListOf(),

    val location: String = "", //商品地址

    //分销赚
    val share_earn: String = "", //分销金额

    //赠送积分
    val give_score_text: String = "", //赠送积分说明

    //限购
    val less: String = "", //限购说明
    //已售完
    val activity_sell: String = "",

    //拼团
    val people: String = "", //拼团人数
    var last_time: Long = 0, //活动倒计时
    val rule_brief: String = "", //活动规则
    val rule_detail: String = "", //拼团说明
    val other_group: MutableList<Group> = mutableListOf(),
    val group_price: String? = "", //开团价

    @SerializedName(value = "share_content")
    val shareContent: String = "",
    @SerializedName(value = "share_images")
    val shareImages: MutableList<String> = mutableListOf(),
    @SerializedName(value = "cat_id")
    val catId: Long = 0L,
    @SerializedName(value = "share_url")
    val shareUrl: String = "",
    @SerializedName(value = "share_id")
    val shareId: Int = 0,
    @SerializedName(value = "share_switch")
    val shareSwitch: Int? = null,

    val brand: BrandEntity? = null,
    val problem: MutableList<ProblemEntity> = mutableListOf()
)
