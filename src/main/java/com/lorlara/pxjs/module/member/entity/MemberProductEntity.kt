/*
 * Member product payload with invite and membership flags, invite reward and the nested goods.
 */
package com.lorlara.pxjs.module.member.entity

import com.google.gson.annotations.SerializedName

/**
 * Missing keys give false flags, a 0.0 reward and null goods.
 */
data class MemberProductEntity(
    // 是否有邀请
    @SerializedName("is_invite")
    val isInvite: Boolean = false,
    // 是否是会员
    @SerializedName("is_member")
    val isMember: Boolean = false,
    @SerializedName("invite_reward")
    val reward: Double = 0.0,
    val goods: MemberProductChildEntity? = null
)
