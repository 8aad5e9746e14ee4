/*
 * Holds a mobile string and a bind_wechat flag, read into bindWeChat, false by default.
 */
package com.lorlara.pxjs.module.mine.entity

import com.google.gson.annotations.SerializedName

data class UserBindEntity(
        val mobile: String = "",
        @SerializedName("bind_wechat")
        val bindWeChat: Boolean = false
) {
}
