package com.lorlara.pxjs.module.mine.entity

import com.google.gson.annotations.SerializedName

/**
 * 提现规则配置
 */
data class WithdrawConfigEntity(
    val money: String, // 可提现余额
    @SerializedName("is_open")
    val canWithdraw: String = "0", // 是否可以提现
    @SerializedName("service_ratio")
    val serviceRatio: String = "0", // 手续费比例
    @SerializedName("min_service_money")
    val minServiceMoney: String = "0", // 手续费最低收取金额
    @SerializedName("max_service_money")
    val maxServiceMoney: String = "0", // 手续费最高收取金额
    @SerializedName("min_cash")
    val minWithdrawAmount: String = "0", // 最小提现金额
    @SerializedName("max_cash")
    val maxWithdrawAmount: String = "0", // 最大提现金额
    @SerializedName("__token__")
    val withdrawToken: String = "", // 提现鉴权码
    @SerializedName("bind_wechat")
    var isBindWeChat: Boolean = false, // 是否绑定微信
    @SerializedName("wechat_account")
    var weChatAccount: String = "", // 绑定的微信号
    @SerializedName("bind_alipay")
    var isBindAliPay: Boolean = false, // 是否绑定支付宝
    @SerializedName("alipay_account")
    var aliPayAccount: String = "" // 绑定的支付宝账号
)
