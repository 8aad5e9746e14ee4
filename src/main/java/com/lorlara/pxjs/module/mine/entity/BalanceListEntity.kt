/*
 * One balance record, with the createtime JSON key mapped onto createTime.
 */
package com.lorlara.pxjs.module.mine.entity

import com.google.gson.annotations.SerializedName

data class BalanceListEntity(
    val money: String = "",
    val memo: String = "",
    @SerializedName("createtime")
    val createTime: String = ""
)
