package com.lorlara.pxjs.module.find.entity

import com.google.gson.annotations.SerializedName

/**
 * 发现Tab -> 文章评论内容
 */
data class ArticleCommentEntity(
    val id: Int,
    @SerializedName("user_id")
    val userId: Int = 0,
    val nickname: String = "",
    val avatar: String = "",
    val content: String = "",
    @SerializedName("createtime")
    val createTime: String = "",
    var likes: Int = 0,
    @SerializedName("is_like")
    var likeArticle: Boolean = false
)
