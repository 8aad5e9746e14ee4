/*
 * Shows the after-sale (refund) records in a RecyclerView fed by AfterSaleAdapter, with
 * pull-to-refresh and load-more both going through viewModel.list. Results come back through
 * refundListLiveData, observed in initViewModel. The response's loadMore flag decides whether the
 * list is replaced or appended to, and which loading indicator is finished. Tapping a record opens
 * the refund detail with requestCodeStatusChange, and an OK result from that screen reloads the
 * first page.
 */
package com.lorlara.pxjs.module.mine.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.ui.ShopActivity
import com.lorlara.pxjs.module.mine.adapter.AfterSaleAdapter
import com.lorlara.pxjs.module.mine.vm.AfterSaleViewModel
import com.lorlara.pxjs.module.order.ui.OrderRefundDetailActivity
import com.lorlara.pxjs.module.product.ui.ProductDetailActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * 售后服务
 */
class AfterSaleActivity : ViewModelActivity<AfterSaleViewModel>() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_after_sale
    }

    /**
     * Load-more calls list() with no argument, while refresh and the detail-screen return call
     * list(true).
     */
    private val afterSaleAdapter = AfterSaleAdapter().apply {
        loadMoreModule?.setOnLoadMoreListener {
            viewModel.list()
        }
        setOnItemClickListener { _, _, position ->
            val item = data[position]
            // The request code lets onActivityResult recognise that the user has come back from
            // this detail screen.
            OrderRefundDetailActivity.open(this@AfterSaleActivity, item.id, item.orderId, item.goodsId, requestCodeStatusChange)
        }

        setOnItemChildClickListener { _, view, position ->
            val item = data[position]
            when (view.id) {
                R.id.ivAfterSaleProduct -> {
                    // Records without goods ignore the tap; goodsId is converted with toInt before
                    // opening the product page.
                    item.goods?.let { goods ->
                        ProductDetailActivity.normalProduct(this@AfterSaleActivity, goods.goodsId.toInt())
                    }
                }
                // The shop icon and the shop name lead to the same shop page.
                R.id.ivAfterSaleShop, R.id.tvAfterSaleShopName -> {
                    item.shop?.let {
                        ShopActivity.open(this@AfterSaleActivity, it.shopName, it.id)
                    }
                }
            }
        }
    }

    override fun statusTitleBar(): View {
        return findViewById<TitleBar>(R.id.titleAfterSale)
    }

    override fun setViewModel(): AfterSaleViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(AfterSaleViewModel::class.java)
    }

    override fun initUI() {
        findViewById<RecyclerView>(R.id.rvAfterSale).apply {
            layoutManager = LinearLayoutManager(this@AfterSaleActivity)
            val decoration = DividerItemDecoration(this@AfterSaleActivity, DividerItemDecoration.VERTICAL)
            // If the drawable cannot be loaded, the decoration keeps its default divider.
            this@AfterSaleActivity.getDrawable(R.drawable.divider_vertical_1)?.let {
                decoration.setDrawable(it)
            }
            addItemDecoration(decoration)
            adapter = afterSaleAdapter
        }

        // The empty layout appears whenever the adapter has no data.
        afterSaleAdapter.setEmptyView(R.layout.layout_empty_data)
        findViewById<SmartRefreshLayout>(R.id.refreshAfterSale).apply {
            // Pulling down reloads from the first page via initData.
            setOnRefreshListener { initData() }
        }
    }

    override fun initData() {
        viewModel.list(true)
    }

    override fun initViewModel() {
        viewModel.refundListLiveData.observe(this, Observer { http ->
            when (http.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    // A success with a null response changes nothing, so any running indicator
                    // stays active.
                    http.response?.let { response ->
                        if (!response.loadMore) {
                            findViewById<SmartRefreshLayout>(R.id.refreshAfterSale).finishRefresh()
                        } else if (response.hasMore) {
                            afterSaleAdapter.loadMoreModule?.loadMoreComplete()
                        } else {
                            afterSaleAdapter.loadMoreModule?.loadMoreEnd()
                        }

                        // A first page replaces the whole list, and later pages are appended.
                        if (response.loadMore) {
                            afterSaleAdapter.addData(response.data)
                        } else {
                            afterSaleAdapter.setNewData(response.data)
                        }
                    }
                }

                HttpResponseStatus.Status.FAILURE -> {
                    http.exception?.let {
                        it.printStackTrace()
                    }
                    toast(http.statusTip)
                    // A page above 1 counts as a failed load-more. Otherwise the refresh is
                    // finished and marked as unsuccessful.
                    if (viewModel.page > 1) {
                        afterSaleAdapter.loadMoreModule?.loadMoreFail()
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refreshAfterSale).finishRefresh(false)
                    }
                }

                else -> {
                }
            }
        })
    }

    /**
     * This must match the code passed when opening OrderRefundDetailActivity.
     */
    val requestCodeStatusChange = 1092
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or other non-OK results leave the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                requestCodeStatusChange -> {
                    viewModel.list(true)
                    findViewById<RecyclerView>(R.id.rvAfterSale).scrollTo(0, 0)
                }
            }
        }
    }
}
