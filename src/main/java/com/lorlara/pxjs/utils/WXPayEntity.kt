/*
 * Holds WeChat Pay fields read by Gson. SerializedName maps the lowercase JSON keys, including
 * "package", to these properties, and each property defaults to an empty string.
 */
package com.lorlara.pxjs.utils

import com.google.gson.annotations.SerializedName

data class WXPayEntity(
    @SerializedName("appid")
    val appId: String = "",
    @SerializedName("partnerid")
    val partnerId: String = "",
    @SerializedName("prepayid")
    val prepayId: String = "",
    @SerializedName("timestamp")
    val timestamp: String = "",
    @SerializedName("noncestr")
    val nonceStr: String = "",
    @SerializedName("package")
    val packageValue: String = "",
    @SerializedName("sign")
    val sign: String = ""
)
