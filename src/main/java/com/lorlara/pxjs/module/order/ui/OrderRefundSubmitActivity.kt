/*
 * Shows one order item and sends an after-sale request for it through RefundViewModel. The extras
 * from refund() or reBack() are read in two steps. First, initViewModel() takes the group flag and
 * wires both LiveData. Then initData() fills viewModel.entity with the order id, goods id and
 * type, and loads the item. The reason and receipt-status pickers write into that same entity, and
 * the submit button sends it. A successful submit asks the order lists to refresh and closes the
 * screen.
 */
package com.lorlara.pxjs.module.order.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.RxBus
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.order.popup.OrderReceiveReasonPopupWindow
import com.lorlara.pxjs.module.order.popup.OrderReceiveStatusPopupWindow
import com.lorlara.pxjs.module.order.vm.RefundViewModel
import com.lorlara.pxjs.utils.ImageUtils

/**
 * The after-sale request for one goods item: refund only (type 1, with the goods' receipt status)
 * or return and refund (type 2), a reason and a description.
 */
class OrderRefundSubmitActivity : ViewModelActivity<RefundViewModel>() {
    companion object {
        private const val ORDER_ID = "orderId"
        private const val GOODS_ID = "goodsId"
        private const val TYPE = "type"
        /**
         * The group flag goes with both the item load and the submit call.
         */
        private const val ORDER_GROUP = "ORDER_GROUP"
        const val TYPE_REFUND = 1
        const val TYPE_RETURN = 2

        fun refund(activity: Activity, orderId: Long, goodsId: Long, isGroup: Boolean = false) =
            open(activity, orderId, goodsId, TYPE_REFUND, isGroup)

        fun reBack(activity: Activity, orderId: Long, goodsId: Long, isGroup: Boolean = false) =
            open(activity, orderId, goodsId, TYPE_RETURN, isGroup)

        /**
         * Each call starts a new screen. type is TYPE_REFUND or TYPE_RETURN and decides whether
         * initUI() shows the receipt-status row.
         */
        private fun open(activity: Activity, orderId: Long, goodsId: Long, type: Int, isGroup: Boolean) {
            activity.startActivity(Intent(activity, OrderRefundSubmitActivity::class.java)
                .putExtra(ORDER_ID, orderId).putExtra(GOODS_ID, goodsId).putExtra(TYPE, type)
                .putExtra(ORDER_GROUP, isGroup))
        }
    }

    /**
     * Set in initViewModel(), which runs before initData(), so the first load already uses the
     * right value.
     */
    private var isGroup = false

    /**
     * Built on the first tap. The chosen reason is stored in the entity, where the submit check
     * reads it, and is also shown in the reason row.
     */
    private val reasonPopupWindow by lazy {
        OrderReceiveReasonPopupWindow(this) {
            viewModel.entity.reason = it
            findViewById<TextView>(R.id.tvRefundReason).text = it
        }
    }

    /**
     * Keeps the numeric status for the request and shows its label in the row.
     */
    private val statusPopupWindow by lazy {
        OrderReceiveStatusPopupWindow(this) { status, text ->
            viewModel.entity.goodsStatus = status
            findViewById<TextView>(R.id.tvRefundGoodsStatus).text = text
        }
    }

    override fun setViewModel(): RefundViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(RefundViewModel::class.java)

    override fun statusTitleBar(): View = findViewById<TitleBar>(R.id.titleRefundSubmit)

    override fun getLayoutResId(): Int = R.layout.activity_order_refund_submit

    override fun initViewModel() {
        isGroup = intent.getBooleanExtra(ORDER_GROUP, false)
        // Fills the goods card from the load reply. handlerResponseStatus shows and hides the
        // loading view and reports failures itself.
        viewModel.refundGoodsLiveData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.data?.apply {
                    ImageUtils.loadRoundCornerImage(this@OrderRefundSubmitActivity, findViewById<ImageView>(R.id.ivOrderGoods), image)
                    findViewById<TextView>(R.id.tvOrderGoodsName).text = goodsName
                    findViewById<TextView>(R.id.tvOrderGoodsSpec).text = specValue
                    findViewById<TextView>(R.id.tvOrderGoodsPrice).text = SpanUtil.setMoneySymbol(goodsPrice)
                    // For example, goodsNumber 2 shows x2.
                    findViewById<TextView>(R.id.tvOrderGoodsNumber).text = "x$goodsNumber"
                    findViewById<TextView>(R.id.tvRefundMoney).text = SpanUtil.setMoneySymbol(totalAmount)
                }
            }
        })
        viewModel.refundSubmitLiveData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                toast(getString(R.string.submit_success))
                // Posts a refresh for Type.ALL order lists before the screen closes.
                RxBus.post(OrderListRefreshEvent(listOf(Type.ALL)))
                finish()
            }
        })
    }

    override fun initData() {
        // A missing extra yields 0 for the ids and TYPE_REFUND for the type, the same default
        // initUI() uses.
        viewModel.entity.orderId = intent.getLongExtra(ORDER_ID, 0)
        viewModel.entity.goodsId = intent.getLongExtra(GOODS_ID, 0)
        viewModel.entity.type = intent.getIntExtra(TYPE, TYPE_REFUND)
        viewModel.refundGoods(AccountManager.getToken(), isGroup)
    }

    override fun initUI() {
        // Only a refund without return asks whether the goods arrived.
        findViewById<View>(R.id.viewRefundGoodsStatus).visibility =
            if (intent.getIntExtra(TYPE, TYPE_REFUND) == TYPE_REFUND) View.VISIBLE else View.GONE
        // The row is hidden for returns, so goodsStatus is never set by this screen in that case.
        findViewById<View>(R.id.viewRefundGoodsStatus).setOnClickListener { statusPopupWindow.showPopupWindow() }
        findViewById<View>(R.id.viewRefundReason).setOnClickListener { reasonPopupWindow.showPopupWindow() }
        findViewById<TextView>(R.id.tvRefundSubmit).setOnClickListener {
            // A reason is required: without one, the reason row's hint is toasted as the prompt
            // and nothing is sent. The description may stay empty.
            if (viewModel.entity.reason.isNullOrEmpty()) {
                toast(findViewById<TextView>(R.id.tvRefundReason).hint.toString())
                return@setOnClickListener
            }
            viewModel.entity.desc = findViewById<EditText>(R.id.etRefundDesc).text.toString()
            // Sends the entity with an empty list as the second argument; the reply arrives in
            // refundSubmitLiveData.
            viewModel.refundSubmit(AccountManager.getToken(), emptyList(), isGroup)
        }
    }
}
