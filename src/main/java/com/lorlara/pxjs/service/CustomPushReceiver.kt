package com.lorlara.pxjs.service

import android.content.Context
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import org.json.JSONObject

class CustomPushReceiver :JPushMessageReceiver(){
    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        if (message != null) {
            // Non-blank extras are parsed as JSON; malformed extras make the JSONObject
            // constructor throw a JSONException.
            if (!message.notificationExtras.isNullOrBlank()) {
                val json = JSONObject(message.notificationExtras)
                // The result is discarded, and returning here skips the default open handling
                // below.
                json.optInt("type")
                return
            }
        }
        super.onNotifyMessageOpened(context, message)
    }
}
