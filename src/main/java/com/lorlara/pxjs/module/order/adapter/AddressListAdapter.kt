/*
 * Binds each saved address row (consignee, mobile, address, default badge and default toggle icon)
 * and sends delete, set-default and edit taps to the AddressListOnClick held in ll. The host
 * passes the listener through setClickListener and sets isShow, and convert reads both each time a
 * row binds.
 */
package com.lorlara.pxjs.module.order.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.raltazo.mvvm.ext.drawableStart
import com.raltazo.mvvm.ext.setSingleClickListener
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.order.entity.OrderAddressEntity

class AddressListAdapter : BaseQuickAdapter<OrderAddressEntity, BaseViewHolder>(R.layout.item_address_address) {

    override fun convert(helper: BaseViewHolder, item: OrderAddressEntity) {
        helper.setText(R.id.tvAddressConsignee, item.consignee)
            .setText(R.id.tvAddressMobile, item.mobile)
            .setText(R.id.tvAddressAddress, item.address)
            .setVisible(R.id.tvAddressDefault, item.isDefault)
        // The tvDefault icon follows isDefault: the selected mipmap for the default address, the
        // unselected one otherwise.
        helper.getView<TextView>(R.id.tvDefault)
            .drawableStart(
                context,
                when {
                    item.isDefault -> R.mipmap.ic_v2_s//选中
                    else -> R.mipmap.ic_v2_n_s//未选中
                }
            )
        // Because of the safe calls, taps do nothing until a listener has been set.
        helper.getView<TextView>(R.id.tvDel).setSingleClickListener(1000L) {
            ll?.onDel(item.id.toString())
        }

        helper.getView<TextView>(R.id.tvDefault).setSingleClickListener(1000L) {
            ll?.onDefault(item)
        }

        helper.getView<TextView>(R.id.ivAddressEdit).setSingleClickListener(1000L) {
            ll?.onEdit(item.id)
        }
        // When isShow is true the delete view is gone; when it is false the delete view is shown.
        helper.setGone(R.id.tvDel, isShow)
    }

    var ll:AddressListOnClick? = null

    var isShow = false

    interface AddressListOnClick {

        fun onEdit(id: Int)

        fun onDel(id: String)

        fun onDefault(item: OrderAddressEntity)
    }

    fun setClickListener(listener: AddressListOnClick) {
        ll = listener
    }
}
