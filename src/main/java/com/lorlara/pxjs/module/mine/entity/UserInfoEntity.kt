/*
 * Holds a user's editable, Serializable profile, with Chinese placeholder text as defaults for
 * mobile, gender and area.
 */
package com.lorlara.pxjs.module.mine.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only id lacks a default; memberDate comes from the valid_time_text key.
 */
data class UserInfoEntity(
        val id: Int,
        var nickname: String? = null,
        var mobile: String = "未绑定",
        var avatar: String = "",
        var gender: String = "保密",
        var birthday: String? = null,
        var money: String = "0.0",
        var area: String = "未设置",
        @SerializedName("valid_time_text")
        var memberDate: String = "",
        var province: Int = 0,
        var city: Int = 0,
        var district: Int = 0
) : Serializable
