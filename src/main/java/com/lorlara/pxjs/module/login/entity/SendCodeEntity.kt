/*
 * Result of sending a code; the JSON key is_new fills the newUser flag.
 */
package com.lorlara.pxjs.module.login.entity

import com.google.gson.annotations.SerializedName

data class SendCodeEntity(
    @SerializedName("is_new") val newUser: Boolean
)
