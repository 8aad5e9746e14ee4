package com.lorlara.pxjs.module.mine.entity

import com.google.gson.annotations.SerializedName

/**
 * 提现记录
 */
data class WithdrawEntity(
    val amount: String? = null, // 提现申请金额
    val paytype: String? = null,
    val paytime: String? = null, // 打款时间
    val money: String? = null, // 实际到账金额
    val settle_money: String? = null,
    val type: String? = null, // 提现渠道
    @SerializedName("createtime")
    val createTime: String? = null, // 提现申请时间
    @SerializedName("status_text")
    val statusText: String? = null // 状态文本
)
