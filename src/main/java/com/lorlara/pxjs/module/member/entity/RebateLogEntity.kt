/*
 * One rebate log record parsed by Gson; missing fields fall back to empty strings or zero.
 */
package com.lorlara.pxjs.module.member.entity

import com.google.gson.annotations.SerializedName

data class RebateLogEntity(
    val money: String = "",
    val status: Int = 0,
    val source: Int = 0,
    val remark: String = "",
    @SerializedName("createtime")
    val createTime: String = ""
)
