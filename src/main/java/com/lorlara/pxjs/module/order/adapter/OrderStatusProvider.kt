/*
 * Renders the status row of the order detail list: a node that is an OrderDetailStatusEntity
 * supplies the text of tv_status and, when it names one, an icon at the text's end; nodes of any
 * other type are left unrendered.
 */
package com.lorlara.pxjs.module.order.adapter

import android.graphics.drawable.Drawable
import android.widget.TextView

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.order.entity.OrderDetailStatusEntity

class OrderStatusProvider : BaseNodeProvider() {
    override val itemViewType: Int
        get() = OrderDetailAdapter.TYPE_STATUS
    override val layoutId: Int
        get() = R.layout.item_order_detail_status

    override fun convert(helper: BaseViewHolder, data: BaseNode) {
        val entity = data as? OrderDetailStatusEntity
        entity?.let {
            val tvStatus = helper.setText(R.id.tv_status, it.name).getView<TextView>(R.id.tv_status)
            // Only a positive resource id adds an icon; otherwise setCompoundDrawablesRelative is
            // not called at all.
            if (it.drawableResId > 0) {
                val drawable: Drawable? = context.getDrawable(it.drawableResId)
                // Compound drawables are drawn with the bounds set on them, so the intrinsic size
                // is applied first; a null drawable clears the end slot.
                drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                tvStatus.setCompoundDrawablesRelative(null, null, drawable, null)
            }
        }
    }
}
