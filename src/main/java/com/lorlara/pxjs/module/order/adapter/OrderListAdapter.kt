/*
 * Binds order entities into shop rows that each contain a nested goods list, with paging through
 * LoadMoreModule. The mType given at construction picks the status logic: 0 means normal orders
 * and goes through getStatusStr, and any other value means group orders and goes through
 * getGroupStatusStr. Each of these status methods shows or hides the row's action buttons as a
 * side effect and returns the status label. Each row holder's own goods adapter is attached once
 * in onItemViewHolderCreated and refilled on every convert.
 */
package com.lorlara.pxjs.module.order.adapter

import android.widget.ImageView
import androidx.core.text.bold
import androidx.core.text.buildSpannedString
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.order.entity.OrderListEntity
import com.lorlara.pxjs.utils.ImageUtils

class OrderListAdapter(var mType: Int = 0) :
    BaseQuickAdapter<OrderListEntity, OrderListViewHolder>(R.layout.item_order_list_shop), LoadMoreModule {

    init {
        // Only views registered here fire the adapter's child click listener, so any new action
        // button must be added to this list.
        addChildClickViewIds(
            //店铺名称
            R.id.tvOrderListShopName,
            //取消
            R.id.tvOrderListCancel,
            //支付
            R.id.tvOrderListPay,
            //确认收货
            R.id.tvOrderListReceive,
            //查看物流
            R.id.tvOrderListShipping,
            //申请售后
            R.id.tvOrderListRefund,
            //再次购买
            R.id.tvOrderListBuy,
            //商品列表
            R.id.rvOrderListGoods,
            //发起拼团
            R.id.tvOrderGroup,
            //删除
            R.id.tvOrderListDelete,
            //店铺头像
            R.id.ivOrderListShop
        )
    }

    /**
     * Runs once per created holder, so the layout manager and nested adapter are set up once
     * rather than on each bind.
     */
    override fun onItemViewHolderCreated(viewHolder: OrderListViewHolder, viewType: Int) {
        viewHolder.getView<RecyclerView>(R.id.rvOrderListGoods).run {
            layoutManager = LinearLayoutManager(context)
            adapter = viewHolder.goodsAdapter
        }
        // Forwards a tap on any goods item to the registered rvOrderListGoods view, so the host
        // handles it as a child click on that order row.
        viewHolder.goodsAdapter.setOnItemClickListener { _, _, _ ->
            viewHolder.getView<RecyclerView>(R.id.rvOrderListGoods).performClick()
        }
    }

    override fun convert(helper: OrderListViewHolder, item: OrderListEntity) {
        // Shows the shop name when present, else the fallback string resource.
        val orderStatusStr =
            if (item.shops?.shopName != null) item.shops?.shopName else context.getString(R.string.sell_owner)
        helper.setText(R.id.tvOrderListShopName, orderStatusStr)
            .setText(
                R.id.tvOrderListStatus,
                if (mType != 0) {
                    // Missing statuses become empty strings, which the status helpers treat as
                    // matching no known state.
                    val orderStatus = item.orderStatus ?: ""
                    val payStatus = item.payStatus ?: ""
                    val shippingStatus = item.shippingStatus ?: ""
                    // Group mode also passes the numeric group status, defaulting to 0, which
                    // matches neither the 10 nor the 30 branch.
                    getGroupStatusStr(orderStatus, payStatus, shippingStatus, item.status ?: 0, helper);
                } else {
                    getStatusStr(
                        orderStatusStr = item.orderStatus ?: "",
                        payStatusStr = item.payStatus ?: "",
                        shippingStatusStr = item.shippingStatus ?: "",
                        viewHolder = helper
                    );
                })
            .setGone(R.id.tvOrderListGoodsCount, mType != 0)
            .setText(R.id.tvOrderListGoodsCount, "共" + item.totalNumber + "件，合计")
            .setGone(R.id.tvOrderListGoodsPrice, mType != 0)
            .setText(R.id.tvOrderListGoodsPrice, buildSpannedString {
                // A null totalAmount shows as ￥0.0 in bold.
                bold { append("￥").append(item.totalAmount ?: "0.0") }
            })
            .getView<ImageView>(R.id.ivOrderListShop)
            .let { ImageUtils.loadCircleImage(context, it, item.shops?.shopImg ?: "") }
        // The goods adapter shows its people label only when its mType is non-zero.
        if (mType != 0) {
            helper.goodsAdapter.mType = mType
        }
        // toMutableList gives the goods adapter a fresh list on each bind.
        helper.goodsAdapter.setNewData(item.goods.toMutableList())
    }

    /**
     * 普通订单根据三种状态获取当前订单所处状态以及各按钮的显示情况
     */
    private fun getStatusStr(orderStatusStr: String, payStatusStr: String, shippingStatusStr: String, viewHolder: BaseViewHolder): String {
        // A status that is not a decimal integer string matches no known state.
        val orderStatus = orderStatusStr.toIntOrNull() ?: Int.MAX_VALUE
        // For example, a null payStatus becomes an empty string, then Int.MAX_VALUE, so both
        // payStatus == 0 and payStatus == 1 are false.
        val payStatus = payStatusStr.toIntOrNull() ?: Int.MAX_VALUE
        val shippingStatus = shippingStatusStr.toIntOrNull() ?: Int.MAX_VALUE
        //订单已取消
        val isCancel = orderStatus == 3
        //待付款
        val isNonPayment = orderStatus != 3 && orderStatus < 2 && payStatus == 0;
        //部分出库
        val isPartialReceipt =
            orderStatus != 3 && payStatus == 1 && shippingStatus == 0 && orderStatus < 2;
        //待收货（已发货未收货）
        val isNonReceive = orderStatus != 3 && orderStatus < 2 && shippingStatus == 1 && payStatus != 3;
        //已完成
        val isCompleted = orderStatus == 2
        //回收站
        val isRecycled = orderStatus == 4
        //是否有删除按钮
        if (isCancel) {
            // Delete is shown only for cancelled orders.
            viewHolder.setGone(R.id.tvOrderListDelete, false)
        } else {
            viewHolder.setGone(R.id.tvOrderListDelete, true)
        }
        //待付款和支付按钮
        if (isNonPayment) {
            viewHolder.setGone(R.id.tvOrderListCancel, false)
                .setGone(R.id.tvOrderListPay, false)
        } else {
            viewHolder.setGone(R.id.tvOrderListCancel, true)
                .setGone(R.id.tvOrderListPay, true)
        }

        // Track-shipping and confirm-receipt show together, only while the order is shipped and
        // not yet received.
        if (isNonReceive) {
            viewHolder.setGone(R.id.tvOrderListShipping, false)
                .setGone(R.id.tvOrderListReceive, false)
        } else {
            viewHolder.setGone(R.id.tvOrderListShipping, true)
                .setGone(R.id.tvOrderListReceive, true)
        }

        // Refund is hidden for cancelled, unpaid and awaiting-receipt orders and shown otherwise.
        // For orderStatus 1, payStatus 1 and shippingStatus 0 only isPartialReceipt is true, so
        // refund stays visible and the label is 正在出库. An unparsable orderStatus sets no flag,
        // which also leaves refund visible.
        viewHolder.setGone(R.id.tvOrderListRefund, isCancel || isNonPayment || isNonReceive)

        // Completed orders get the orange outline style with main-colour text, and all others get
        // white text on the main button background.
        viewHolder.setTextColorRes(R.id.tvOrderListRefund, if (isCompleted) R.color.colorGradientMain else R.color.colorWhite)
            .setBackgroundResource(
                R.id.tvOrderListRefund,
                if (isCompleted) R.drawable.bg_order_list_orange else R.drawable.selector_btn_color_main_round
            )
        if (isCompleted) {
            viewHolder.setGone(R.id.tvOrderListBuy, false)
        } else {
            viewHolder.setGone(R.id.tvOrderListBuy, true)
        }
        // Branch order decides overlaps. When payStatus is 0 and shippingStatus is 1, both
        // isNonPayment and isNonReceive hold, and the unpaid label wins.
        return when {
            isCancel -> {
                context.getString(R.string.order_status_cancel)
            }

            isNonPayment -> {
                context.getString(R.string.order_non_payment)
            }

            isPartialReceipt -> {
                "正在出库"
            }

            isNonReceive -> {
                context.getString(R.string.non_receive)
            }
            //回收站&&订单完成
            isRecycled || isCompleted -> {
                context.getString(R.string.order_complete)
            }

            else -> context.getString(R.string.order_status_unknown)
        }
    }

    /**
     * Same status flags as getStatusStr, but the group status goes first. A 30 means the group
     * failed, and a 10 means the group is still forming, which is checked after the unpaid case.
     * Each branch reveals only the buttons it needs on top of the defaults set before the when.
     */
    private fun getGroupStatusStr(
        orderStatusStr: String,
        payStatusStr: String,
        shippingStatusStr: String,
        status: Int,
        viewHolder: BaseViewHolder
    ): String {
        val orderStatus = orderStatusStr.toIntOrNull() ?: Int.MAX_VALUE
        val payStatus = payStatusStr.toIntOrNull() ?: Int.MAX_VALUE
        val shippingStatus = shippingStatusStr.toIntOrNull() ?: Int.MAX_VALUE
        val isCancel = orderStatus == 3; // 订单已取消
        val isNonPayment = orderStatus != 3 && orderStatus < 2 && payStatus == 0; // 待付款
        val isPartialReceipt =
            orderStatus != 3 && payStatus == 1 && shippingStatus == 0 && orderStatus < 2; // 部分发货
        val isNonReceive = orderStatus != 3 && orderStatus < 2 && shippingStatus == 1 && payStatus != 3; // 待收货（已发货未收货）
        val isCompleted = orderStatus == 2; // 已完成
        val isRecycled = orderStatus == 4; // 回收站

        // 先隐藏
        viewHolder.setGone(R.id.tvOrderListPay, true)
            .setGone(R.id.tvOrderListCancel, true)
            .setGone(R.id.tvOrderListRefund, true)

        //是否有确认收货按钮
        if (isNonReceive) {
            viewHolder.setGone(R.id.tvOrderListShipping, false)
                .setGone(R.id.tvOrderListReceive, false)
        } else {
            viewHolder.setGone(R.id.tvOrderListShipping, true)
                .setGone(R.id.tvOrderListReceive, true)
        }
        // Baseline state: buy shows only when completed, delete only when cancelled, and the
        // start-group button is hidden.
        viewHolder.setGone(R.id.tvOrderListBuy, !isCompleted)
            .setGone(R.id.tvOrderListDelete, !isCancel)
            .setGone(R.id.tvOrderGroup, true)
        return when {
            // 拼团失败
            status == 30 -> {
                viewHolder.setGone(R.id.tvOrderListDelete, false)
                context.getString(R.string.group_fail)
            }
            // 待付款
            isNonPayment -> {
                viewHolder.setGone(R.id.tvOrderListPay, false)
                    .setGone(R.id.tvOrderListCancel, false)
                context.getString(R.string.order_non_payment)
            }
            // 拼团中
            status == 10 -> {
                viewHolder.setGone(R.id.tvOrderGroup, false)
                context.getString(R.string.group_ing)
            }
            // 已取消
            isCancel -> {
                viewHolder.setGone(R.id.tvOrderListDelete, false)
                context.getString(R.string.order_status_cancel)
            }
            // 部分发货
            isPartialReceipt -> {
                // Only a partially shipped group order shows the refund button.
                viewHolder.setGone(R.id.tvOrderListRefund, false)
                context.getString(R.string.group_success)
            }

            isNonReceive -> context.getString(R.string.group_success)
            isRecycled || isCompleted -> context.getString(R.string.group_success)
            else -> context.getString(R.string.order_status_unknown)
        }
    }

}
