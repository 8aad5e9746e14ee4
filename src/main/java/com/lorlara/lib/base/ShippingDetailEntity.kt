/*
 * One shipping detail entry; JSON key ftime maps to finalTime.
 */
package com.lorlara.lib.base

import com.google.gson.annotations.SerializedName

data class ShippingDetailEntity(
    val time: String = "",
    @SerializedName("ftime") val finalTime: String = "",
    val context: String = ""
)
