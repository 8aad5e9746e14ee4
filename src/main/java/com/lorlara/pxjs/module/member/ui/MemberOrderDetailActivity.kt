/*
 * Shows one member order's details, loaded by the order id passed in the launching intent. initUI
 * sets up the order-info list and the shipping button. initData asks MemberListViewModel for the
 * order. initViewModel observes two LiveData streams. The order stream fills the status,
 * consignee, goods and totals views, and writes placeholder tracking text. The shipping stream
 * replaces that placeholder with the first tracking entry when one arrives.
 */
package com.lorlara.pxjs.module.member.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.vm.MemberListViewModel
import com.lorlara.pxjs.module.order.adapter.OrderDetailInfoAdapter
import com.lorlara.pxjs.module.order.ui.OrderShippingActivity
import com.lorlara.pxjs.utils.ImageUtils

class MemberOrderDetailActivity : ViewModelActivity<MemberListViewModel>() {


    /**
     * Created once per activity instance; every successful order load replaces its rows with the
     * order's orderInfo list.
     */
    private val infoAdapter = OrderDetailInfoAdapter()

    companion object {

        private const val ORDER_ID = "orderId"

        // The id travels as a Long extra; every reader in this class falls back to 0 when the
        // extra is absent.
        fun open(activity: Activity, orderId: Long) {
            val intent = Intent(activity, MemberOrderDetailActivity::class.java).putExtra(ORDER_ID, orderId)
            activity.startActivity(intent)
        }
    }

    override fun getLayoutResId() = R.layout.activity_member_detail

    override fun setViewModel(): MemberListViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))
            .get(MemberListViewModel::class.java)

    override fun statusTitleBar(): View = findViewById<TitleBar>(R.id.titleMemberDetail)

    override fun initUI() {
        findViewById<RecyclerView>(R.id.rvOrderDetailInfo).run {
            layoutManager = LinearLayoutManager(this@MemberOrderDetailActivity)
            adapter = infoAdapter
        }
        findViewById<TextView>(R.id.btnShipping).setOnClickListener {
            // Passes the same order id to the shipping screen, read fresh from the intent on each
            // click.
            OrderShippingActivity.start(this, intent.getLongExtra(ORDER_ID, 0))
        }
    }

    override fun initData() {
        // Starts the detail request; the result comes back only through memberOrderDetailLiveData,
        // observed in initViewModel.
        getViewModel().memberOrderDetail(intent.getLongExtra(ORDER_ID, 0))
    }

    override fun initViewModel() {
        getViewModel().memberOrderDetailLiveData.observe(this, Observer {
            // Runs for every status, not just success, so loading and failure states are handled
            // before the success check below.
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // A success with null data updates no view.
                it?.response?.data?.let { order ->
                    if (order.shippingStatus != null && order.shippingStatus == "1") {
                        //待发货
                        val drawable = getDrawable(R.drawable.ic_order_status_wait_pay)?.apply {
                            // A drawable fetched this way starts with empty bounds, and
                            // setCompoundDrawablesRelative draws using them, so the drawable is
                            // sized to its intrinsic dimensions.
                            setBounds(
                                0,
                                0,
                                intrinsicWidth,
                                intrinsicHeight
                            )
                        }
                        findViewById<TextView>(R.id.tvOrderDetailStatus).setCompoundDrawablesRelative(
                            null,
                            null,
                            drawable,
                            null
                        )
                        findViewById<TextView>(R.id.tvOrderDetailStatus).text = getString(R.string.member_send)
                        findViewById<TextView>(R.id.btnShipping).visibility = View.VISIBLE
                    }else {
                        findViewById<TextView>(R.id.tvOrderDetailStatus).text = getString(R.string.non_delivery)
                        findViewById<TextView>(R.id.btnShipping).visibility = View.GONE
                    }
                    // Placeholder tracking text with the time hidden; the shipping observer
                    // overwrites both if it later delivers entries.
                    findViewById<TextView>(R.id.tvOrderDetailShipping).text = "暂无物流信息"
                    findViewById<TextView>(R.id.tvOrderDetailShippingTime).visibility = View.GONE
                    findViewById<TextView>(R.id.tvOrderDetailConsignee).text = order.consignee
                    findViewById<TextView>(R.id.tvOrderDetailMobile).text = order.mobile
                    findViewById<TextView>(R.id.tvOrderDetailAddress).text = order.fullAddress
                    findViewById<TextView>(R.id.tvOrderGoodsName).text = order.goodsName
                    findViewById<TextView>(R.id.tvOrderGoodsSpec).text = order.specValue
                    // A null price becomes "0.0" before the money symbol is added.
                    findViewById<TextView>(R.id.tvOrderGoodsPrice).text = SpanUtil.setMoneySymbol(order.goodsPrice ?: "0.0")
                    findViewById<TextView>(R.id.tvOrderGoodsNumber).text = "x" + order.goodsNum
                    findViewById<TextView>(R.id.tvOrderGoodsTag).visibility = View.GONE
                    ImageUtils.loadRoundCornerImage(this,findViewById(R.id.ivOrderGoods),order.image ?: "")
                    infoAdapter.replaceData(order.orderInfo)
                    // For goodsNum 3 this reads "共3件，合计", followed by the amount in tvTotalAmount.
                    findViewById<TextView>(R.id.tvTotalCount).text = "共${order.goodsNum}件，合计"
                    findViewById<TextView>(R.id.tvTotalAmount).text =SpanUtil.setMoneySymbol(order.orderAmount ?: "0.0")
                }
            }
        })
        // No status handling here; on failure or an empty list, the placeholder text set by the
        // order observer stays.
        getViewModel().shippingLiveData.observe(this, Observer {
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // Only the first list entry is shown: its context as the tracking text and its
                // finalTime as the time, which is made visible.
                if (it.response?.data != null && it.response?.data?.isNotEmpty() == true) {
                    findViewById<TextView>(R.id.tvOrderDetailShipping).text = it.response?.data!![0].context
                    findViewById<TextView>(R.id.tvOrderDetailShippingTime).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvOrderDetailShippingTime).text = it.response?.data!![0].finalTime
                }
            }
        })
    }
}
