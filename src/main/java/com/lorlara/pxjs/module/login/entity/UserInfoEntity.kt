/*
 * Holds a user's profile and session data as parsed from JSON by Gson; the @SerializedName
 * annotations map the server's snake_case keys onto the camelCase properties.
 */
package com.lorlara.pxjs.module.login.entity

import com.google.gson.annotations.SerializedName

/**
 * Only nickname, avatar and money are var, so only those can be changed after construction.
 */
data class UserInfoEntity(
    val id: Int,
    var nickname: String = "",
    val mobile: String = "",
    var avatar: String = "",
    val gender: String? = null,
    val birthday: String? = null,
    var money: String = "",
    val area: String? = null,
    val token: String,
    @SerializedName("chat_id")
    val chatId: String? = null,
    val user_id : Long,
    @SerializedName("valid_time_text")
    val vipValid: String? = null,
    @SerializedName("createtime")
    val createTime: Int,
    @SerializedName("expiretime")
    val expireTime: Int,
    @SerializedName("expires_in")
    val expiresIn: Int
)
