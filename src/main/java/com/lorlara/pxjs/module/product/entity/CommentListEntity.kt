/*
 * Describes one comment list entry, where @SerializedName binds the JSON keys createtime,
 * spec_key_name, goods_rank_text and goods_rank to the renamed properties, and unmapped fields use
 * their own names.
 */
package com.lorlara.pxjs.module.product.entity

import com.google.gson.annotations.SerializedName

data class CommentListEntity(
    val content: String = "",
    val images: List<String> = arrayListOf(),
    @SerializedName("createtime")
    val createTime: String = "",
    val avatar: String = "",
    val nickname: String = "",
    @SerializedName("spec_key_name")
    val specValue: String = "",
    @SerializedName("goods_rank_text")
    val rank: String = "",
    @SerializedName("goods_rank")
    val rankLevel: Int = 0
)
