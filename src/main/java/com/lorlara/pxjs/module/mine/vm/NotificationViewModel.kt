/*
 * Loads the signed-in account's notifications 20 at a time and publishes each page through
 * notificationLiveData. The listener in notification() sets hasMore and loadMore from the
 * response, then moves page on.
 */
package com.lorlara.pxjs.module.mine.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.lorlara.lib.base.BaseViewModel
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.ViewModelSubscribeListener
import com.lorlara.lib.utils.AccountManager
import com.lorlara.pxjs.module.mine.entity.NotificationResponse
import com.lorlara.pxjs.module.mine.model.MineManager

class NotificationViewModel(application: Application) : BaseViewModel(application) {

    private val manager = MineManager()

    /**
     * Page to request next. It only advances after a successful response, so a failed call repeats
     * the same page. restart sets it back to 1 before the request is sent.
     */
    var page = 1
        private set

    private val numb = 20

    val notificationLiveData = MutableLiveData<HttpResponse<NotificationResponse>>()

    fun notification(restart: Boolean = false) {
        val listener = object : ViewModelSubscribeListener<NotificationResponse>(notificationLiveData) {
            override fun onSuccess(resp: NotificationResponse) {
                resp.hasMore = resp.data.size >= numb
                resp.loadMore = page > 1
                super.onSuccess(resp)
                page++
            }
        }
        if (restart) page = 1
        val d = manager.notification(AccountManager.token, page, numb, listener)
        dispose.add(d)
    }
}
