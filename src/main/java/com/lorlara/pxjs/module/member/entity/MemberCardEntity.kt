/*
 * Holds membership card details from JSON: price and invite reward kept as decimal strings,
 * welfare and interest lists, and optional play description text.
 */
package com.lorlara.pxjs.module.member.entity

import com.google.gson.annotations.SerializedName

data class MemberCardEntity(
    val price: String = "0.0",
    @field:SerializedName("invite_reward")
    val reward: String = "0.0",
    val welfare: MutableList<MemberWelfareEntity> = mutableListOf(),
    val interest:MutableList<InterestEntity> = mutableListOf(),
    @field:SerializedName("play_desc")
    val playDesc : String? = null
)
