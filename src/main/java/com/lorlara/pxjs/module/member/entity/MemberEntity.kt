/*
 * Describes a member's status from JSON: membership flag, earnings, invite code, share link,
 * nested card info, current and next title with image and progress, and the title list.
 */
package com.lorlara.pxjs.module.member.entity

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin gives the class a no-argument constructor, and keys
 * missing from the JSON keep these defaults.
 */
data class MemberEntity(
    // 是否会员
    @field:SerializedName("is_member")
    val isMember: Boolean = false,
    val earnings: Double = 0.0,
    @field:SerializedName("invite_code")
    val inviteCode: Long = 0,
    @field:SerializedName("share_url")
    val shareUrl: String? = null,
    // 卡片信息
    @field:SerializedName("card_info")
    val cardInfo: MemberCardEntity? = null,
    // 称号
    @field:SerializedName("level_name")
    val levelName: String? = null,
    @field:SerializedName("level_image")
    val levelImage: String? = null,
    @field:SerializedName("next_level_name")
    val nextLevelName : String? = null,
    @field:SerializedName("progress")
    val progress: String? = null,
    // 称号列表
    @field:SerializedName("level_desc")
    val levelDesc: MutableList<MemberLevelEntity> = mutableListOf()
)
