/*
 * Third-party login payload; only is_member has a SerializedName key, and the other fields match
 * by name.
 */
package com.lorlara.pxjs.module.login.entity

import com.google.gson.annotations.SerializedName

data class ThirdLoginEntity(
    val isBindMobile: Boolean = false,
    @SerializedName("is_member") val isMember: Boolean = false,
    val userInfo: UserInfoEntity? = null
)
