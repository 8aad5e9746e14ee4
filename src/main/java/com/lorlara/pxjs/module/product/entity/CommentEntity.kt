/*
 * Holds a comment's content, avatar and nickname, each defaulting to an empty string.
 */
package com.lorlara.pxjs.module.product.entity

data class CommentEntity(val content: String = "", val avatar: String = "", val nickname: String = "")
