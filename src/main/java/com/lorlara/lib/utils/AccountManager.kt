/*
 * Keeps the signed-in user's token, id, profile and flags in the SPUtil key-value store under
 * fixed keys. Getters never return null: missing strings read as "", the id as 0, membership as
 * false and the first-run flag as true. clearUserInfo is what the HTTP layer calls on a 401.
 */
package com.lorlara.lib.utils

object AccountManager {

    private const val TOKEN = "token"
    private const val ID = "id"
    private const val AVATAR = "avatar"
    private const val NICKNAME = "nickName"
    private const val IS_MEMBER = "member"
    private const val CHAT_ID = "chatId"
    private const val FIRST = "getFirst"
    private const val INVITE_FRIENDS_BACKGROUND = "invite_friends_background"

    fun saveToken(token: String) {
        SPUtil.getInstance().putString(TOKEN, token)
    }

    fun saveInviteFriendsBackground(invite_friends_background: String) {
        SPUtil.getInstance().putString(INVITE_FRIENDS_BACKGROUND, invite_friends_background)
    }

    fun getInviteFriendsBackground() = SPUtil.getInstance().getString(INVITE_FRIENDS_BACKGROUND)?: ""

    fun getToken() = SPUtil.getInstance().getString(TOKEN)?: ""

    // Property forms of the getters below, which most screens read.
    val token: String @JvmName("token") get() = getToken()
    /**
     * The JvmName renames stop each property getter from clashing on the JVM with the function it
     * wraps, e.g. this getter and the isMember() function below.
     */
    val isMember: Boolean @JvmName("isMemberValue") get() = isMember()
    val nickname: String @JvmName("nickname") get() = getNickname()
    val avatar: String @JvmName("avatar") get() = getAvatar()

    fun saveFirst(first:Boolean){
        SPUtil.getInstance().putBoolean(FIRST,first)
    }

    /**
     * Defaults to true, so a fresh install reads as first until saveFirst(false) is stored.
     */
    fun getFirst():Boolean = SPUtil.getInstance().getBoolean(FIRST,true)


    fun saveUserId(id: Long) {
        SPUtil.getInstance().putLong(ID, id)
    }

    fun saveAvatar(avatar: String) {
        SPUtil.getInstance().putString(AVATAR, avatar)
    }

    fun saveMemberStatus(isMember: Boolean) {
        SPUtil.getInstance().putBoolean(IS_MEMBER, isMember)
    }

    fun saveNickname(nickname: String) {
        SPUtil.getInstance().putString(NICKNAME, nickname)
    }

    fun saveChatId(chatId: String) {
        SPUtil.getInstance().putString(CHAT_ID, chatId)
    }

    fun getChatId() = SPUtil.getInstance().getString(CHAT_ID)?: ""

    fun getUserId() = SPUtil.getInstance().getLong(ID, 0)

    fun getAvatar() = SPUtil.getInstance().getString(AVATAR)?: ""

    fun getNickname() = SPUtil.getInstance().getString(NICKNAME)?: ""

    fun isMember() = SPUtil.getInstance().getBoolean(IS_MEMBER, false)

    /**
     * Removes no key by name; the whole effect rests on SPUtil's clear().
     */
    fun clearUserInfo() {
        SPUtil.getInstance().clear()
    }
}
