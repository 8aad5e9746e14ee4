/*
 * Shares a web page to WeChat, or opens the WeChat app, through the WeChat open SDK. Both calls
 * first check that WeChat is installed and show a toast if it is not.
 */
package com.lorlara.pxjs.utils

import android.content.Context
import android.graphics.Bitmap
import com.lorlara.lib.utils.ToastUtil
import com.lorlara.pxjs.R
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlin.concurrent.thread

/**
 * WeChat sharing through the WeChat SDK: a web page to a friend or to Moments, or just opening WeChat.
 */
object ShareUtils {

    /**
     * isFriend true sends to the timeline scene (Moments) and false to a chat session, so the
     * default shares to a chat.
     */
    fun shareUrl2Friends(context: Context, text: String, title: String, imageUrl: String?, url: String, isFriend: Boolean = false) {
        val api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
        if (!api.isWXAppInstalled) {
            ToastUtil.show(context.getString(R.string.wechat_not_install))
            return
        }
        api.registerApp("YOUR_WECHAT_APP_ID")
        val msg = WXMediaMessage(WXWebpageObject(url))
        msg.title = title
        msg.description = text
        // Building and sending run on a new thread, so this call returns before the share request
        // is made.
        thread {
            // The thumbnail is fetched off the main thread; a failed fetch shares without one.
            if (!imageUrl.isNullOrEmpty()) runCatching {
                // Scaled to a fixed 120×120 px, whatever the source's aspect ratio.
                msg.setThumbImage(Bitmap.createScaledBitmap(ImageUtils.getCacheBitmap(context, imageUrl), 120, 120, true))
            }
            val req = SendMessageToWX.Req()
            // A time-based transaction string tells one request from the next.
            req.transaction = "webpage" + System.currentTimeMillis()
            req.message = msg
            req.scene = if (isFriend) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
            api.sendReq(req)
        }
    }

    fun jump2WeChat(context: Context) {
        val api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
        if (!api.isWXAppInstalled) {
            ToastUtil.show(context.getString(R.string.wechat_not_install))
            return
        }
        api.openWXApp()
    }
}
