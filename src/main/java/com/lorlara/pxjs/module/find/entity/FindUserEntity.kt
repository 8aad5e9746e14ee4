package com.lorlara.pxjs.module.find.entity

/**
 * 发现列表用户数据结构
 */
data class FindUserEntity(
        val id: Int,
        val nickname: String,
        val avatar: String
)
