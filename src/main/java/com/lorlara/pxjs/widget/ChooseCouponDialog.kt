/*
 * Shows a bottom-sheet list of order coupons and reports the tapped coupon to the caller. The
 * caller sets type and uiPosition, then calls setData to fill the adapter. An item tap flips that
 * coupon's shown flag, closes the dialog and passes type, uiPosition and the coupon to
 * onCouponSelected.
 */
package com.lorlara.pxjs.widget

import android.content.Context
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raltazo.mvvm.ext.util.toJson
import com.raltazo.mvvm.util.LogUtils
import com.raltazo.mvvm.widget.BaseBottomDialog
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.mine.adapter.OrderCouponAdapter
import com.lorlara.pxjs.module.order.entity.OrderCouponEntity

class ChooseCouponDialog(context: Context, private val onCouponSelected: (type: Int, uiPosition: Int, data: OrderCouponEntity) -> Unit) :
    BaseBottomDialog(context) {

    /**
     * TYPE_SHOP and TYPE_PLATFORM are the values meant for type; the dialog itself never branches
     * on them.
     */
    companion object {
        val TYPE_SHOP = 0
        val TYPE_PLATFORM = 1
    }


    var type = TYPE_SHOP
    /**
     * Stays -1 until the caller assigns it, and is passed back unchanged in the callback.
     */
    var uiPosition = -1

    val couponAdapter: OrderCouponAdapter by lazy {
        OrderCouponAdapter().apply {
            setOnItemClickListener { _, _, position ->
                data[position].shown = !data[position].shown
                dismiss()
                onCouponSelected(type, uiPosition, data[position])
            }
            setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    // Tapping viewCoupon only flips shown and redraws that row, leaving the dialog
                    // open and firing no callback.
                    R.id.viewCoupon -> {
                        data[position].shown = !data[position].shown
                        notifyItemChanged(position)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    override fun init() {
        findViewById<ImageView>(R.id.ivClose).setOnClickListener { dismiss() }
        findViewById<RecyclerView>(R.id.rvOrderCoupon).run {
            layoutManager = LinearLayoutManager(context)
            adapter = couponAdapter
        }
    }

    fun setData(list:MutableList<OrderCouponEntity>){
        LogUtils.debugInfo("XXXX!:",couponAdapter.data.toJson())
        couponAdapter.setNewInstance(list)
    }

    override fun getLayout(): Int {
        return R.layout.popup_order_coupon
    }
}
