/*
 * Shows one notification in full: open puts the NotificationEntity into the intent under the DATA
 * key, and initData reads it back to set the title bar text and fill the title, date and content
 * views.
 */
package com.lorlara.pxjs.module.mine.ui

import android.content.Context
import android.content.Intent
import android.view.View
import com.lorlara.lib.base.BaseActivity
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.mine.entity.NotificationEntity
import kotlinx.android.synthetic.main.activity_notification_detail.*

class NotificationDetailActivity : BaseActivity() {

    private val layoutResId = R.layout.activity_notification_detail

    override fun getLayoutResId() = layoutResId

    override fun statusTitleBar(): View? = titleNotification

    override fun initData() {
        titleNotification.setTitleTextContent(getString(R.string.system_notification))
        // The cast throws if the extra is missing or has another type, so this screen must be
        // started through open.
        val data = (intent.getSerializableExtra(DATA) as NotificationEntity)
        tvNotificationDetailTitle.text = data.title
        tvNotificationDetailDate.text = data.createText
        tvNotificationDetail.text = data.content
    }

    companion object {
        private const val DATA = "data"
        fun open(context: Context, data: NotificationEntity) {
            val intent = Intent(context, NotificationDetailActivity::class.java).putExtra(DATA, data)
            context.startActivity(intent)
        }
    }
}
