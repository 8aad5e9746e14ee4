/*
 * Holds user-center data read by Gson: the profile, membership flag, share link and order counts
 * by status.
 */
package com.lorlara.pxjs.module.mine.entity

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, but the counts are nullable Ints, so a JSON null still reaches
 * callers.
 */
data class UserCenterEntity(
        val userInfo: UserInfoEntity? = null,
        val isMember: Boolean = false,
        @SerializedName("share_url") val shareUrl: String? = null,
        @SerializedName("wait_pay") val waitPayCount: Int? = 0,
        @SerializedName("wait_send") val waitSendCount: Int? = 0,
        @SerializedName("wait_receive") val waitReceiveCount: Int? = 0,
        @SerializedName("invite_friends_background") val inviteFriendsBackground: String? = ""
)
