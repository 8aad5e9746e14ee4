/*
 * Shows a courier summary and a list of tracking entries for one order. The order id from the
 * launch intent goes to OrderViewModel.orderShippingDetail along with isGroup, and the result
 * fills a header view built once in initUI. Entries arriving on queryShippingLiveData replace the
 * adapter's list, and the empty layout appears when that list is empty. The header's three views
 * are lateinit fields set by createHeaderView, so they must be assigned before the detail observer
 * writes to them.
 */
package com.lorlara.pxjs.module.order.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.order.adapter.OrderShippingAdapter
import com.lorlara.pxjs.module.order.vm.OrderViewModel
import com.lorlara.pxjs.utils.ImageUtils

/**
 * 物流
 */
class OrderShippingActivity : ViewModelActivity<OrderViewModel>() {
    override fun getLayoutResId(): Int = R.layout.activity_order_shipping

    /**
     * Read from the ORDER_GROUP extra in initViewModel, then passed to the request by initData, so
     * it only carries the extra's value if initViewModel ran first.
     */
    var isGroup=false

    /**
     * headerWithEmptyEnable keeps the courier header visible above the empty view when there are
     * no tracking entries.
     */
    private val shippingAdapter: OrderShippingAdapter = OrderShippingAdapter().apply {
        headerWithEmptyEnable=true
    }

    private lateinit var ivShipping: ImageView
    private lateinit var tvShippingName: TextView
    private lateinit var tvShippingNo: TextView

    override fun setViewModel(): OrderViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(
            OrderViewModel::class.java
    )

    override fun statusTitleBar(): View = findViewById<TitleBar>(R.id.titleOrderShipping)

    override fun initUI() {

        findViewById<RecyclerView>(R.id.rvOrderShipping).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvOrderShipping).adapter = shippingAdapter
        shippingAdapter.setHeaderView(createHeaderView())
        shippingAdapter.setEmptyView(R.layout.layout_empty_data)
    }

    override fun initData() {
        val id = intent.getLongExtra(ORDER_ID, 0L)
        viewModel.orderShippingDetail(AccountManager.token,id,isGroup)
    }

    override fun initViewModel() {
        isGroup= intent.getBooleanExtra(ORDER_GROUP,false)
        viewModel.orderShippingLiveData.observe(this){
            handlerResponseStatus(it.status,it.statusTip)
            when(it.status){
                HttpResponseStatus.Status.SUCCESS->{
                    it.response?.data?.let {
                        // A null image leaves the header picture as it is, while the name and
                        // number lines are still updated.
                        it.image?.let { url->
                            ImageUtils.loadRoundCornerImage(this,ivShipping,url)
                        }
                        tvShippingName.text="配送快递:${it.shippingName}"
                        tvShippingNo.text="快递单号:${it.shippingNo}"
                    }
                }
                else -> {}
            }
        }
        viewModel.queryShippingLiveData.observe(this){
            handlerResponseStatus(it.status,it.statusTip)
            when(it.status){
                HttpResponseStatus.Status.SUCCESS->{
                    it.response?.let {
                        // Copies the entries into a new mutable list and replaces whatever the
                        // adapter held, so a repeated result does not append duplicates.
                        shippingAdapter.setNewData(it.data.toMutableList())
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Inflated without a parent and used as the adapter header. It also assigns the three lateinit
     * fields that the detail observer later fills.
     */
    private fun createHeaderView():View{
        val headerView = layoutInflater.inflate(R.layout.item_shipping_detail, null)
        ivShipping = headerView.findViewById(R.id.ivShipping)
        tvShippingName = headerView.findViewById(R.id.tvShippingName)
        tvShippingNo = headerView.findViewById(R.id.tvShippingNo)
        return headerView
    }

    companion object{

        private val ORDER_ID="orderId"

        private val ORDER_GROUP="ORDER_GROUP"

        /**
         * A plain start with no result. ORDER_GROUP is only added when true, and its absence reads
         * back as false.
         */
        fun start(activity: Activity,orderId:Long,isGroup:Boolean=false){
            val intent = Intent(activity, OrderShippingActivity::class.java).putExtra(ORDER_ID, orderId)
            if (isGroup){
                intent.putExtra(ORDER_GROUP, isGroup)
            }
            activity.startActivity(
                    intent
            )
        }
    }
}
