/*
 * Gson-mapped pair of order number and url; both default to empty strings.
 */
package com.lorlara.pxjs.utils

import com.google.gson.annotations.SerializedName

data class AliPayEntity(
    @SerializedName("order_sn")val order_sn:String = "",
    @SerializedName("url")val url:String = ""
)
