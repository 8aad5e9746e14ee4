// Stand-in shop server: the login endpoints.
package shopstub

import kotlin.random.Random

/**
 * A new account for [mobile] ("" for a WeChat account without one), with the fields the app's
 * entities read: nickname, avatar, money, score, is_member, invite_code, createtime.
 */
fun ShopServer.register(mobile: String): User = newUser(mobile).also { u ->
    val login = seed.getAsJsonObject("login")
    u.fields["nickname"] = login.get("nickname_prefix").asString + (if (mobile.length >= 4) mobile.takeLast(4) else u.id)
    u.fields["avatar"] = login.get("avatar").asString
    u.fields["money"] = "0.00"
    u.fields["score"] = 0
    u.fields["is_member"] = 0
    u.fields["invite_code"] = 100000 + u.id
    u.fields["createtime"] = (System.currentTimeMillis() / 1000).toInt()
}

/** UserInfoEntity of [u]. */
fun userInfo(u: User): Map<String, Any?> {
    val created = u.fields["createtime"] as? Int ?: 0
    return mapOf(
        "id" to u.id, "user_id" to u.id, "token" to u.token, "mobile" to u.mobile,
        "nickname" to u.fields["nickname"], "avatar" to u.fields["avatar"], "money" to u.fields["money"],
        "gender" to u.fields["gender"], "birthday" to u.fields["birthday"], "area" to u.fields["area"],
        "chat_id" to u.fields["chat_id"], "valid_time_text" to u.fields["valid_time_text"],
        "createtime" to created, "expiretime" to created + 2592000, "expires_in" to 2592000
    )
}

fun loginEndpoints(s: ShopServer) {
    val mobileRule = Regex("1\\d{10}")
    // The event each mobile's last code was sent for.
    val events = { s.state("sms_events") { HashMap<String, String>() } }

    /** Checks and uses up the code sent to [mobile] for [event]. */
    fun checkCode(mobile: String, code: String, event: String) {
        if (s.smsCodes[mobile] == null || s.smsCodes[mobile] != code || events()[mobile] != event) throw ApiError(0, "验证码不正确")
        s.smsCodes.remove(mobile)
    }

    fun login(u: User, isNew: Boolean) = mapOf("is_member" to isMember(u), "isNew" to isNew, "userinfo" to userInfo(u))

    // SendCodeEntity: is_new tells whether the number has no account yet.
    s.handle("api/sms/send") { req ->
        val mobile = req.str("mobile")
        if (!mobile.matches(mobileRule)) throw ApiError(0, "手机号格式不正确")
        val event = req.str("event")
        when (event) {
            "mobilelogin" -> {}
            "changemobile" -> if (s.userByMobile(mobile) != null) throw ApiError(0, "该手机号已被占用")
            else -> throw ApiError(0, "事件不正确")
        }
        // The code is only kept in smsCodes and no text message goes out, so a test has to read it
        // from there.
        s.smsCodes[mobile] = Random.nextInt(1000, 10000).toString()
        events()[mobile] = event
        Reply(mapOf("is_new" to (s.userByMobile(mobile) == null)), "发送成功")
    }

    // LoginEntity; the first login of a number registers it.
    s.handle("api/user/mobilelogin") { req ->
        val mobile = req.str("mobile")
        checkCode(mobile, req.str("captcha"), "mobilelogin")
        val existing = s.userByMobile(mobile)
        val u = existing ?: s.register(mobile)
        req.opt("rid")?.let { u.fields["rid"] = it }
        Reply(login(u, existing == null), "登录成功")
    }

    // One-click login: the operator token has to be exchanged with the operator's gateway for the
    // number, and no gateway answers here.
    s.handle("api/user/authFast") { req ->
        req.str("opToken"); req.str("token"); req.str("operator")
        throw ApiError(0, "本机号码校验失败，请使用验证码登录")
    }

    // An inviter's code, once per account, not one's own.
    s.handle("api/user/bindInvite") { req ->
        val u = req.user()
        val code = req.str("code")
        val inviter = s.users.firstOrNull { it.fields["invite_code"].toString() == code } ?: throw ApiError(0, "邀请码不存在")
        if (inviter === u) throw ApiError(0, "不能填写自己的邀请码")
        if (u.fields["pid"] != null) throw ApiError(0, "已绑定邀请人")
        u.fields["pid"] = inviter.id
        Reply(null, "绑定成功")
    }

    // ThirdLoginEntity: WeChat's code stands for the WeChat account (its openid); a new one gets an
    // account without a mobile.
    s.handle("api/user/third") { req ->
        if (req.str("platform") != "wechat") throw ApiError(0, "不支持的登录方式")
        // The code itself is used as the openid. WeChat issues a new single-use code at every
        // sign-in and only a server exchange yields the openid, so here each new code makes a new
        // account.
        val openid = "wx_" + req.str("code")
        val u = s.users.firstOrNull { it.fields["wechat_openid"] == openid }
            ?: s.register("").also { it.fields["wechat_openid"] = openid }
        Reply(mapOf("isBindMobile" to u.mobile.isNotEmpty(), "is_member" to isMember(u), "userInfo" to userInfo(u)), "登录成功")
    }

    // LoginEntity: binds the number to the WeChat account; a number that already has an account
    // takes over the WeChat login and that account is the one logged in.
    s.handle("api/user/bindMobile") { req ->
        val u = req.user()
        val mobile = req.str("mobile")
        checkCode(mobile, req.str("captcha"), "mobilelogin")
        val owner = s.userByMobile(mobile)
        val result = if (owner != null && owner !== u) {
            owner.fields["wechat_openid"] = u.fields["wechat_openid"]
            s.users.remove(u)
            owner
        } else u.also { it.mobile = mobile }
        Reply(login(result, false), "绑定成功")
    }

    s.handle("api/user/changeMobile") { req ->
        val u = req.user()
        val mobile = req.str("mobile")
        checkCode(mobile, req.str("captcha"), "changemobile")
        if (s.userByMobile(mobile) != null) throw ApiError(0, "该手机号已被占用")
        u.mobile = mobile
        Reply(null, "更换成功")
    }
}
