/*
 * Holds a member's profile, account figures and a list of banners as one value, with no behaviour
 * of its own.
 */
package com.lorlara.pxjs.module.member.entity

import com.lorlara.pxjs.module.home.entity.BannerEntity

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor; banner,
 * give_score, fc_scroll_description and the Int and Boolean fields are never null, while the other
 * strings may be.
 */
data class MemberNewEntity(
        val able_withdraw: String? = null,
        val avatar: String? = null,
        val banner: MutableList<BannerEntity> = mutableListOf(),
        val earnings: String? = null,
        val find_give_score: String? = null,
        val give_score: String = "0",
        val fc_scroll_description: String = "",
        val grade: Int = 0,
        val invite_code: Int = 0,
        val is_member: Boolean = false,
        val money: String? = null,
        val nickname: String? = null,
        val rule: String? = null,
        val score: Int = 0
)
