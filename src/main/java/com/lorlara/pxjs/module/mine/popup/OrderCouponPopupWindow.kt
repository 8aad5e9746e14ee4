/*
 * Coupon list for an order that slides up from below and back down over 300 ms. The caller sets
 * type and uiPosition, then calls setData once the view exists. Tapping a coupon row closes the
 * sheet and reports that coupon to onCouponSelected with those two values. Tapping viewCoupon only
 * flips the coupon's shown flag and redraws that row.
 */
package com.lorlara.pxjs.module.mine.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.mine.adapter.OrderCouponAdapter
import com.lorlara.pxjs.module.order.entity.OrderCouponEntity

import razerdp.basepopup.BasePopupWindow

class OrderCouponPopupWindow(context: Context, private val onCouponSelected: (selectedType: Int, selectedUiPosition: Int, orderCouponEntity: OrderCouponEntity) -> Unit) :
        BasePopupWindow(context) {
    var type = TYPE_SHOP
    /**
     * Stays -1 until the caller assigns it, and is passed back unchanged in onCouponSelected.
     */
    var uiPosition = -1
    lateinit var couponAdapter: OrderCouponAdapter

    companion object {
        val TYPE_SHOP = 0
        val TYPE_PLATFORM = 1
    }

    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(1f, 0f, 300)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, 300)
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_order_coupon)

    override fun onViewCreated(contentView: View?) {
        contentView?.let {
            it.findViewById<View>(R.id.ivClose).setOnClickListener {
                dismiss()
            }
            val recyclerView = it.findViewById<RecyclerView>(R.id.recyclerView)
            val adapter = OrderCouponAdapter()
            // A row tap flips shown without notifying the adapter. It then closes the sheet before
            // the callback, so the entity arrives with its flag already flipped.
            adapter.setOnItemClickListener { _, _, position ->
                adapter.data[position].shown = !adapter.data[position].shown
                dismiss()
                onCouponSelected(type, uiPosition, adapter.data[position])
            }
            adapter.setOnItemChildClickListener { _, childView, position ->
                if (childView.id == R.id.viewCoupon) {
                    adapter.data[position].shown = !adapter.data[position].shown
                    adapter.notifyItemChanged(position)
                }
            }
            couponAdapter = adapter
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            recyclerView.adapter = couponAdapter
        }

    }

    /**
     * onViewCreated must run first, or reading the lateinit couponAdapter throws
     * UninitializedPropertyAccessException.
     */
    fun setData(list: MutableList<OrderCouponEntity>) {
        // 准备数据
        couponAdapter.setNewData(list)

    }

}
