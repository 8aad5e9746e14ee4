/*
 * Login payload; Gson reads the is_member and userinfo keys, and isNew by its property name.
 */
package com.lorlara.pxjs.module.login.entity

import com.google.gson.annotations.SerializedName

data class LoginEntity(
    @SerializedName("is_member") val isMember: Boolean = false,
    val isNew: Boolean,
    @SerializedName("userinfo") val userInfo: UserInfoEntity
)
