/*
 * Shows one refund request: the goods, the return address, the refund info rows and images, and a
 * status label. It also lets the user cancel the refund, contact customer service or enter return
 * shipping. open() passes the refund, order and goods ids and an optional group flag as extras.
 * initViewModel reads the flag and registers the observers, and initData copies the ids into
 * viewModel.entity and requests the detail, so initViewModel must run first for isGroup to reach
 * that request. A successful detail response fills the views, and a successful cancel returns
 * RESULT_OK and closes the screen.
 */
package com.lorlara.pxjs.module.order.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.customservice.CustomServiceActivity
import com.lorlara.pxjs.module.order.adapter.OrderDetailInfoAdapter
import com.lorlara.pxjs.module.order.adapter.OrderRefundAdapter
import com.lorlara.pxjs.module.order.vm.RefundViewModel
import com.lorlara.pxjs.module.product.ui.WatcherActivity
import com.lorlara.pxjs.utils.ImageUtils

class OrderRefundDetailActivity : ViewModelActivity<RefundViewModel>() {

    /**
     * Passed to every viewModel request. It stays false unless the ORDER_GROUP extra is present,
     * and open() only adds that extra when the flag is true.
     */
    var isGroup = false
    override fun getLayoutResId(): Int =
            R.layout.activity_order_refund_detail

    /**
     * Tapping an image copies the adapter's current image list into a new ArrayList and opens
     * WatcherActivity at the tapped position.
     */
    private val pictureAdapter = OrderRefundAdapter().apply {
        setOnItemClickListener { _, _, position ->
            val list = ArrayList<String>()
            list.addAll(data)
            WatcherActivity.open(this@OrderRefundDetailActivity, list, position)
        }
    }

    /**
     * Built lazily on the first tap of tvRefundUndo. Confirming sends the cancel request and
     * dismisses the popup; the outcome is handled by the refundUndoLiveData observer in
     * initViewModel.
     */
    private val refundConfirmPopupWindow: SimplePopupWindow by lazy {
        SimplePopupWindow(this)
            .setTitle(getString(R.string.confirm_cancel_refund))
            .setContent(getString(R.string.confirm_cancel_refund_hint))
            .setConfirmCallback(object : OnItemClickListener {
                override fun onClick(popupWindow: SimplePopupWindow) {
                    viewModel.refundUndo(AccountManager.token, isGroup)
                    refundConfirmPopupWindow.dismiss()
                }
            })
    }

    private val infoAdapter = OrderDetailInfoAdapter()

    /**
     * Request code for the shipping screen; onActivityResult only reloads when it sees this code
     * back.
     */
    private val requestCodeShippingCode = 0x77f

    override fun initData() {
        // An id missing from the intent reads as 0.
        viewModel.entity.refundId = intent.getLongExtra(REFUND_ID, 0)
        viewModel.entity.orderId = intent.getLongExtra(ORDER_ID, 0)
        viewModel.entity.goodsId = intent.getLongExtra(GOODS_ID, 0)
        viewModel.refundDetail(AccountManager.token, isGroup)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads only when the shipping screen returns RESULT_OK, so the refreshed needSend flag
        // and status are shown after shipping is submitted.
        if (resultCode == RESULT_OK) {
            if (requestCode == requestCodeShippingCode) {
                viewModel.refundDetail(AccountManager.token, isGroup)
            }
        }
    }

    override fun initViewModel() {
        isGroup = intent.getBooleanExtra(ORDER_GROUP, false)
        viewModel.refundUndoLiveData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // Shows the server's message, or a local string if the message is null. It then
                // reports RESULT_OK to the caller that started this screen for a result.
                toast(it.response?.msg ?: getString(R.string.refund_undo_success))
                setResult(RESULT_OK)
                finish()
            }
        })

        viewModel.refundDetailLiveData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.data?.let { value ->
                    value.goods?.let { goods ->
                        ImageUtils.loadRoundCornerImage(
                            this, findViewById(R.id.ivOrderGoods),
                            goods.image
                        )
                        findViewById<TextView>(R.id.tvOrderGoodsName).text = goods.goodsName
                        findViewById<TextView>(R.id.tvOrderGoodsSpec).text = goods.specValue
                        findViewById<TextView>(R.id.tvOrderGoodsPrice).text =
                            SpanUtil.setMoneySymbol(goods.goodsPrice)
                        findViewById<TextView>(R.id.tvOrderGoodsNumber).text =
                            "x" + goods.goodsNumber
                    }

                    // The address block is hidden when the address is null, or when its name,
                    // phone and detail are all null or blank. If any one of them has text, the
                    // block is shown and each field is set as given, blanks included.
                    value.refundAddress?.let { address ->
                        if (address.detail.isNullOrBlank() && address.name.isNullOrBlank()
                            && address.phone.isNullOrBlank()
                        ) {
                            findViewById<LinearLayout>(R.id.viewRefund).visibility = View.GONE
                        } else {
                            findViewById<LinearLayout>(R.id.viewRefund).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvResendPerson).text = address.name
                            findViewById<TextView>(R.id.tvResendMobile).text = address.phone
                            findViewById<TextView>(R.id.tvResendAddress).text = address.detail
                        }
                    } ?: run {
                        findViewById<LinearLayout>(R.id.viewRefund).visibility = View.GONE
                    }

                    // When refundInfo is null nothing in this section is touched, so the status
                    // label, images and shipping button keep their earlier state.
                    value.refundInfo?.let { info ->
                        findViewById<RecyclerView>(R.id.rvOrderRefundInfo).visibility =
                            if (info.info.isEmpty()) View.GONE else View.VISIBLE
                        infoAdapter.setNewData(info.info)
                        // The picture title and images are only updated when the list is
                        // non-empty. An empty list on a reload leaves the earlier images and title
                        // visible.
                        if (info.images.isNotEmpty()) {
                            findViewById<TextView>(R.id.tvRefundPictureTitle).visibility =
                                View.VISIBLE
                            pictureAdapter.setNewData(info.images)
                        }
                        findViewById<TextView>(R.id.tvRefundSend).visibility =
                            if (info.needSend) View.VISIBLE else View.GONE

                        // Maps the numeric status to a label and toggles the cancel button.
                        // Statuses -2, -1, 4 and 5 hide it, while 1, 2, 3 and every other value
                        // show it. For example, status 0 falls to the else branch: audit text,
                        // cancel button visible.
                        val status = when (info.status) {
                            -2 -> {
                                findViewById<TextView>(R.id.tvRefundUndo).visibility = View.GONE
                                getString(R.string.refund_status_cancel)
                            }
                            -1 -> {
                                findViewById<TextView>(R.id.tvRefundUndo).visibility = View.GONE
                                getString(R.string.refund_status_deny)
                            }
                            1 -> {
                                findViewById<TextView>(R.id.tvRefundUndo).visibility = View.VISIBLE
                                getString(R.string.refund_status_pass)
                            }
                            2 -> {
                                findViewById<TextView>(R.id.tvRefundUndo).visibility = View.VISIBLE
                                getString(R.string.refund_status_shop_send)
                            }
                            3 -> {
                                findViewById<TextView>(R.id.tvRefundUndo).visibility = View.VISIBLE
                                getString(R.string.refund_status_receive)
                            }

                            4 -> {
                                findViewById<TextView>(R.id.tvRefundUndo).visibility = View.GONE
                                getString(R.string.refund_status_change_success)
                            }
                            5 -> {
                                findViewById<TextView>(R.id.tvRefundUndo).visibility = View.GONE
                                getString(R.string.refund_status_refund_success)
                            }
                            else -> {
                                findViewById<TextView>(R.id.tvRefundUndo).visibility = View.VISIBLE
                                getString(R.string.refund_status_audit)
                            }
                        }
                        findViewById<TextView>(R.id.tvOrderDetailStatus).text = status
                    }

                }
            }
        })
    }

    override fun initUI() {
        findViewById<RecyclerView>(R.id.rvRefundDetail).apply {
            hasFixedSize()
            // Refund images are laid out in three columns.
            layoutManager = GridLayoutManager(this@OrderRefundDetailActivity, 3)
            adapter = pictureAdapter
        }

        findViewById<TextView>(R.id.tvRefundCustomer).setOnClickListener {
            startActivity(Intent(this, CustomServiceActivity::class.java))
        }

        findViewById<TextView>(R.id.tvRefundUndo).setOnClickListener {
            refundConfirmPopupWindow.showPopupWindow()
        }

        findViewById<TextView>(R.id.tvRefundSend).setOnClickListener {
            // Started for a result with requestCodeShippingCode, so a successful submit triggers
            // the reload in onActivityResult.
            OrderRefundShippingActivity.open(
                this,
                viewModel.entity.orderId,
                viewModel.entity.goodsId,
                requestCodeShippingCode,
                isGroup
            )

        }
        // The refund info rows are shown as a vertical list backed by infoAdapter.
        findViewById<RecyclerView>(R.id.rvOrderRefundInfo).apply {
            layoutManager = LinearLayoutManager(this@OrderRefundDetailActivity)
            adapter = infoAdapter
        }
    }

    override fun statusTitleBar(): View? {
        return findViewById<TitleBar>(R.id.titleRefundDetail)
    }


    override fun setViewModel(): RefundViewModel {
        // Uses the AndroidViewModelFactory with the application, so RefundViewModel is created
        // through that factory and scoped to this activity.
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(RefundViewModel::class.java)
    }

    companion object {

        private const val ORDER_ID = "orderId"
        private const val GOODS_ID = "goodsId"
        private const val ORDER_GROUP = "ORDER_GROUP"
        private const val REFUND_ID = "refundId"

        /**
         * Starts the screen for a result with the caller's requestCode. The caller then gets
         * RESULT_OK back after a successful cancel.
         */
        fun open(
            activity: Activity,
            refundId: Long,
            orderId: Long,
            goodsId: Long,
            requestCode: Int,
            isGroup: Boolean = false
        ) {
            val intent = Intent(activity, OrderRefundDetailActivity::class.java).apply {
                putExtra(ORDER_ID, orderId)
                putExtra(GOODS_ID, goodsId)
                putExtra(REFUND_ID, refundId)
                // The group flag is only written when true; a missing extra reads back as false in
                // initViewModel.
                if (isGroup) {
                    this.putExtra(ORDER_GROUP, isGroup)
                }
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
