/*
 * Lists notifications with their date, title and content in a paged list, and opens the detail
 * screen for the notification that is tapped.
 */
package com.lorlara.pxjs.module.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.mine.entity.NotificationEntity
import com.lorlara.pxjs.module.mine.ui.NotificationDetailActivity

class NotificationAdapter :
    BaseQuickAdapter<NotificationEntity, BaseViewHolder>(R.layout.item_notification),
    LoadMoreModule {

    init {
        // The whole entity at the tapped position is handed to the detail screen, not just an id.
        setOnItemClickListener { _, _, position ->
            NotificationDetailActivity.open(
                context,
                data[position]
            )
        }
    }

    override fun convert(helper: BaseViewHolder, item: NotificationEntity) {
        helper
            .setText(R.id.tvNotificationDate, item.createText)
            .setText(R.id.tvNotificationTitle, item.title)
            .setText(R.id.tvNotificationContent, item.content)
    }
}
