package com.lorlara.pxjs.module.find.entity

import com.google.gson.annotations.SerializedName

/**
 * 发现Tab -> 文章实体
 */
data class FindArticleDetailEntity(
    val id: Int,
    val content: String = "",
    val images: MutableList<String> = mutableListOf(),
    val likes: Int = 0,
    val visit: Int = 0,
    @SerializedName("createtime")
    val createTime: String? = "",
    @SerializedName("is_like")
    val likeArticle: Boolean = false,
    val status: String? = "",
    val user: FindUserEntity? = null,
    val goods: FindGoodsEntity? = null
)
