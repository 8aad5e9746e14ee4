/*
 * Starts a WeChat login by building an API handle. If WeChat is not installed it only shows a
 * toast. Otherwise it registers the app id on that handle and sends an authorization request with
 * the user-info scope and state "auth".
 */
package com.lorlara.pxjs.utils

import android.content.Context
import com.lorlara.lib.utils.ToastUtil
import com.lorlara.pxjs.R
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object ThirdLoginUtils {

    fun wxLogin(context: Context) {
        val wxApi = WXAPIFactory.createWXAPI(context, null)
        if (!wxApi.isWXAppInstalled) {
            ToastUtil.show(context.getString(R.string.wechat_not_install))
        } else {
            wxApi.registerApp("YOUR_WECHAT_APP_ID")
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "auth"
            wxApi.sendReq(req)
        }
    }

}
