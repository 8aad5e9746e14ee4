/*
 * Renders the group-buying progress row of the order detail list: a ProgressEntity supplies the
 * required and actual people counts and a countdown text built from end_time.
 */
package com.lorlara.pxjs.module.order.adapter

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.order.entity.ProgressEntity

import java.text.SimpleDateFormat
import java.util.TimeZone

class ProgressStatusProvider : BaseNodeProvider() {
    override val itemViewType: Int
        get() = OrderDetailAdapter.TYPE_GROUP

    override val layoutId: Int
        get() = R.layout.item_order_detail_progress

    private val sdf = SimpleDateFormat("HH:mm:ss")

    override fun convert(helper: BaseViewHolder, data: BaseNode) {
        // Formatting in GMT makes the millisecond value read as a plain hours:minutes:seconds
        // duration, with no local offset added.
        sdf.timeZone = TimeZone.getTimeZone("GMT")
        val entity = data as? ProgressEntity
        entity?.let {
            // end_time is taken as remaining seconds: 90061 gives 90061 / 86400 = 1 day and the
            // formatter shows 01:01:01; zero or below shows the expired message instead.
            helper.setText(
                R.id.text_people,
                "${it.people}人成团，当前有${it.actual_people}人成团"
            ).setText(
                R.id.text_remain,
                if (it.end_time > 0) {
                    "剩余" + (if (it.end_time > 86400) "${it.end_time / 86400}天" else "") + sdf.format(it.end_time * 1000L
                    ) + "结束"
                } else {
                    "拼团时间已到"
                }
            )
        }
    }
}
