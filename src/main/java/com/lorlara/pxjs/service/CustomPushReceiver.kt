package com.lorlara.pxjs.service

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.lorlara.pxjs.utils.typeJump
import org.json.JSONObject

class CustomPushReceiver :JPushMessageReceiver(){
    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        if (message != null) {
            // Non-blank extras are parsed as JSON; malformed extras make the JSONObject
            // constructor throw a JSONException.
            if (!message.notificationExtras.isNullOrBlank()) {
                val json = JSONObject(message.notificationExtras)
                // Routed as banners and ads are; returning here skips the default open handling
                // below. A receiver's context starts screens only as a new task.
                if (context != null) typeJump(object : ContextWrapper(context) {
                    override fun startActivity(intent: Intent) = super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }, json.optInt("type"), json.optString("params"), message.notificationTitle)
                return
            }
        }
        super.onNotifyMessageOpened(context, message)
    }
}
