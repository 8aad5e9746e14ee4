/*
 * Shows the goods a refund is being started for and offers two refund paths, each leading to
 * OrderRefundSubmitActivity. The launcher puts the order id, the goods id and an optional group
 * flag in the intent. initViewModel reads the group flag and observes the goods result to fill the
 * header views. initData copies the ids into the view model's entity and requests the goods with
 * the account token. initUI forwards the same ids and flag on either choice.
 */
package com.lorlara.pxjs.module.order.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.order.entity.RefundGoodsResponse
import com.lorlara.pxjs.module.order.vm.RefundViewModel
import com.lorlara.pxjs.utils.ImageUtils

class OrderChooseTypeActivity : ViewModelActivity<RefundViewModel>() {
    companion object {
        private const val ORDER_ID = "orderId"
        private const val GOODS_ID = "goodsId"
        private const val ORDER_GROUP = "ORDER_GROUP"
        /**
         * ORDER_GROUP is added only when isGroup is true; since a missing extra reads back as
         * false, both cases look the same to the receiver.
         */
        fun start(activity: Activity, orderId: Long, goodsId: Long,isGroup:Boolean =false) {
            activity.startActivity(
                Intent(
                    activity,
                    OrderChooseTypeActivity::class.java
                ).putExtra(ORDER_ID, orderId).putExtra(GOODS_ID, goodsId).apply {
                    if (isGroup){
                        putExtra(ORDER_GROUP,isGroup)
                    }
                }
            )
        }
    }

    override fun setViewModel(): RefundViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))
            .get(RefundViewModel::class.java)
    }

    private val layoutResId = R.layout.activity_order_choose

    override fun statusTitleBar(): View {
        return findViewById<TitleBar>(R.id.titleOrderChoose)
    }

    override fun getLayoutResId(): Int = layoutResId

    override fun initData() {
        // Missing ids read as 0.
        val orderId = intent.getLongExtra(ORDER_ID, 0)
        val goodsId = intent.getLongExtra(GOODS_ID, 0)
        // The ids go into the view model's entity before refundGoods is called.
        viewModel.entity.orderId = orderId
        viewModel.entity.goodsId = goodsId
        // isGroup is set only in initViewModel; if initData ran first, this call would always send
        // false.
        viewModel.refundGoods(AccountManager.getToken(),isGroup)
    }

    /**
     * Starts as false and is overwritten from the intent in initViewModel.
     */
    var isGroup = false
    override fun initViewModel() {
        isGroup = intent.getBooleanExtra(ORDER_GROUP,false)
        viewModel.refundGoodsLiveData.observe(this, Observer<HttpResponse<RefundGoodsResponse>> {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // The views are filled only when the response carries data; otherwise they keep
                // their layout defaults.
                it.response?.data?.apply {
                    //商品信息
                    ImageUtils.loadRoundCornerImage(
                        this@OrderChooseTypeActivity,
                        findViewById<ImageView>(R.id.ivOrderGoods),
                        image
                    )
                    findViewById<TextView>(R.id.tvOrderGoodsName).text = goodsName
                    findViewById<TextView>(R.id.tvOrderGoodsSpec).text = specValue
                    findViewById<TextView>(R.id.tvOrderGoodsPrice).text =
                        SpanUtil.setMoneySymbol(goodsPrice)
                    // For example, a goodsNumber of 2 shows as "x2".
                    findViewById<TextView>(R.id.tvOrderGoodsNumber).text = "x$goodsNumber"
                }
            }
        })
    }


    override fun initUI() {
        // The ids are read again from the intent, not from the view model, giving the same values
        // initData stored.
        findViewById<ConstraintLayout>(R.id.viewRefundAndGoods).setOnClickListener {
            OrderRefundSubmitActivity.reBack(
                this,
                intent.getLongExtra(ORDER_ID, 0),
                intent.getLongExtra(GOODS_ID, 0),
                    isGroup = isGroup
            )
        }
        findViewById<ConstraintLayout>(R.id.viewRefund).setOnClickListener {
            OrderRefundSubmitActivity.refund(
                this,
                intent.getLongExtra(ORDER_ID, 0),
                intent.getLongExtra(GOODS_ID, 0),
                  isGroup = isGroup
            )
        }
    }
}
