/*
 * Phone login payload shaped like LoginEntity, but the user record is read from the camel-cased
 * userInfo key.
 */
package com.lorlara.pxjs.module.login.entity

import com.google.gson.annotations.SerializedName

data class PhoneEntity(
    @SerializedName("is_member") val isMember: Boolean = false,
    val isNew: Boolean,
    @SerializedName("userInfo") val userInfo: UserInfoEntity
)
