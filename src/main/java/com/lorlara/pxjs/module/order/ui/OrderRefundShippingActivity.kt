/*
 * Collects the courier company and tracking number for returning a refunded item, then sends them
 * through RefundViewModel. On start it copies the order and goods ids from the launch intent into
 * viewModel.entity. It then loads the goods summary shown at the top and the courier list that
 * feeds the picker popup. The chosen courier is held in viewModel.deliveryEntity, which the
 * confirm button checks before submitting it with the typed number and the isGroup flag. A
 * successful submit returns RESULT_OK to the caller that used open and closes the screen.
 */
package com.lorlara.pxjs.module.order.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.order.popup.ShippingCompanyPopupWindow
import com.lorlara.pxjs.module.order.vm.RefundViewModel
import com.lorlara.pxjs.utils.ImageUtils

/**
 * 退货物流
 */
class OrderRefundShippingActivity : ViewModelActivity<RefundViewModel>() {
    override fun getLayoutResId(): Int = R.layout.activity_refund_shipping

    /**
     * The popup is built the first time it is needed, either on the first tap or when the first
     * courier list arrives. Its callback can refer to companyPopupWindow itself because the
     * callback only runs after the lazy value exists. Picking a courier shows its name, stores it
     * for the submit check and closes the popup.
     */
    private val companyPopupWindow:ShippingCompanyPopupWindow by lazy {
        ShippingCompanyPopupWindow(this){
            findViewById<TextView>(R.id.tvRefundShippingCompany).text=it.name
            viewModel.deliveryEntity=it
            companyPopupWindow.dismiss()
        }
    }
    /**
     * Set from the ORDER_GROUP extra in initViewModel, then passed on by initData and the confirm
     * click, so they only see the extra's value if initViewModel ran before them.
     */
    var isGroup=false

    override fun setViewModel(): RefundViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(
            RefundViewModel::class.java
    )

    override fun statusTitleBar(): View = findViewById<TitleBar>(R.id.titleOrderRefundShipping)

    override fun initUI() {
        findViewById<LinearLayout>(R.id.viewRefundShipping).setOnClickListener {
            companyPopupWindow.showPopupWindow()
        }
        // Checks run in order: a missing courier is reported before an empty tracking number, and
        // either one stops the submit.
        findViewById<TextView>(R.id.tvRefundShippingConfirm).setOnClickListener {
            if (viewModel.deliveryEntity==null){
                toast(getString(R.string.refund_shipping_company_hint))
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.etRefundShippingNo).text.isNullOrEmpty()){
                toast(getString(R.string.refund_shipping_no_hint))
                return@setOnClickListener
            }
            viewModel.submitDelivery(AccountManager.token,findViewById<EditText>(R.id.etRefundShippingNo).text.toString(),isGroup)
        }
    }

    override fun initData() {
        // A missing extra reads as 0 for both ids.
        viewModel.entity.orderId=intent.getLongExtra(ORDER_ID,0L)
        viewModel.entity.goodsId=intent.getLongExtra(GOODS_ID,0L)
        viewModel.refundGoods(AccountManager.token,isGroup)
        viewModel.deliveryList()
    }

    override fun initViewModel() {
        isGroup= intent.getBooleanExtra(ORDER_GROUP,false)
        viewModel.deliveryListLiveData.observe(this){
            when(it.status){
                HttpResponseStatus.Status.SUCCESS->{
                    it.response?.let {
                        companyPopupWindow.setData(it.data)
                    }
                }
                else -> {}
            }
        }
        viewModel.submitDeliveryListLiveData.observe(this){
            handlerResponseStatus(it.status,it.statusTip)
            when(it.status){
                HttpResponseStatus.Status.SUCCESS->{
                    toast(it.response?.msg?:getString(R.string.submit_success))
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                else -> {}
            }
        }
        viewModel.refundGoodsLiveData.observe(this){
            handlerResponseStatus(it.status,it.statusTip)
            when(it.status){
                HttpResponseStatus.Status.SUCCESS->{
                    it.response?.data?.let {
                        ImageUtils.loadRoundCornerImage(this,findViewById<ImageView>(R.id.ivOrderGoods),it.image)
                        findViewById<TextView>(R.id.tvOrderGoodsName).text=it.goodsName
                        findViewById<TextView>(R.id.tvOrderGoodsSpec).text=it.specValue
                        findViewById<TextView>(R.id.tvOrderGoodsPrice).text=SpanUtil.setMoneySymbol(it.goodsPrice)
                        // For a goodsNumber of 3 this shows x3.
                        findViewById<TextView>(R.id.tvOrderGoodsNumber).text="x${it.goodsNumber}"
                    }

                }
                else -> {}
            }
        }
    }
    companion object{
        private const val ORDER_ID="orderId"
        private const val GOODS_ID="goodsId"
        private const val ORDER_GROUP="ORDER_GROUP"
        /**
         * Launches for a result so the caller learns of a successful submit. ORDER_GROUP is only
         * added when true, and its absence reads back as false.
         */
        fun open(activity:Activity,orderId:Long,goodsId:Long,requestCode:Int,isGroup:Boolean=false){
            val intent = Intent(activity, OrderRefundShippingActivity::class.java)
                .putExtra(ORDER_ID,orderId)
                .putExtra(GOODS_ID,goodsId)
            if (isGroup){
                intent.putExtra(ORDER_GROUP,isGroup)
            }
            activity.startActivityForResult(intent,requestCode)
        }
    }
}
