package com.lorlara.pxjs.module.home.entity

import com.google.gson.annotations.SerializedName

/**
 * description：公司福利实体类
 */

data class WelfareEntity(
        val title: String = "",
        val content: String = "",
        @SerializedName("createtime")
        val createTime: String = ""
)
