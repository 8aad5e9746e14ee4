/*
 * Shows the member's orders in a pull-to-refresh list and lets the user open an order or trigger a
 * receive action on it. Pull-to-refresh, startup and a successful receive all call initData, which
 * asks the view model for the list with true. The single list observer uses the response's
 * loadMore flag to decide whether to end the refresh spinner or the load-more footer, and whether
 * to replace or append the adapter data. A tap on an item opens the detail screen with that
 * order's id. A tap on the receive button opens a popup whose callback calls memberReceive, and
 * the list reloads on success.
 */
package com.lorlara.pxjs.module.member.ui

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.adapter.MemberOrderAdapter
import com.lorlara.pxjs.module.member.entity.MemberOrderEntity
import com.lorlara.pxjs.module.member.vm.MemberListViewModel
import com.lorlara.pxjs.module.order.popup.OrderReceivePopupWindow
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class MemberOrderListActivity : ViewModelActivity<MemberListViewModel>() {

    override fun setViewModel() = ViewModelProvider(
        this, ViewModelProvider.AndroidViewModelFactory(application)
    ).get(MemberListViewModel::class.java)

    override fun statusTitleBar(): View? {
        return findViewById<TitleBar>(R.id.titleMember)
    }

    override fun getLayoutResId() = R.layout.activity_member_order

    private val orderAdapter = MemberOrderAdapter()

    /**
     * Built lazily on the first receive tap and then reused. The callback forwards only memberId
     * to memberReceive and does not read positive.
     */
    private val receivePopupWindow by lazy {
        OrderReceivePopupWindow(this) { positive, memberId ->
            viewModel.memberReceive(memberId)
        }
    }

    override fun initUI() {

        findViewById<RecyclerView>(R.id.rvMemberOrder).apply {
            layoutManager = LinearLayoutManager(this@MemberOrderListActivity)
            adapter = orderAdapter
        }
        orderAdapter.apply {
            // The receive view must be registered here, or taps on it never reach
            // setOnItemChildClickListener below.
            addChildClickViewIds(R.id.tvMemberOrderReceive)

            setEmptyView(R.layout.layout_empty_data)
            setOnItemClickListener { adapter, view, position ->
                MemberOrderDetailActivity.open(
                    this@MemberOrderListActivity, (data[position] as MemberOrderEntity).id
                )
            }
            setOnItemChildClickListener { adapter, view, position ->
                when (view.id) {
                    R.id.tvMemberOrderReceive -> {
                        // The popup is given the tapped order's id as its second argument, and
                        // that value comes back as memberId in the callback above.
                        receivePopupWindow.setData(
                            0, (data[position] as MemberOrderEntity).id
                        )
                        receivePopupWindow.showPopupWindow()
                    }
                }
            }
        }

        findViewById<SmartRefreshLayout>(R.id.refreshMember).apply {
            setOnRefreshListener {
                // Pull-to-refresh goes through the same first-load request as startup.
                initData()
            }
        }
    }

    override fun initData() {
        viewModel.orderList(true)
    }

    override fun initViewModel() {

        viewModel.orderListLiveData.observe(this) {
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    // A success with a null response is ignored, so neither the refresh spinner
                    // nor the load-more footer is finished.
                    it.response?.let { pageResponse ->
                        if (!pageResponse.loadMore) {
                            findViewById<SmartRefreshLayout>(R.id.refreshMember).finishRefresh()
                        } else {
                            // hasMore picks between leaving load-more enabled and showing the
                            // end-of-list footer.
                            if (pageResponse.hasMore) {
                                orderAdapter.loadMoreModule?.loadMoreComplete()
                            } else {
                                orderAdapter.loadMoreModule?.loadMoreEnd()
                            }
                        }

                        // A load-more page is appended after the existing rows, and any other page
                        // replaces the whole list.
                        if (pageResponse.loadMore) {
                            orderAdapter.addData(pageResponse.data)
                        } else {
                            orderAdapter.setNewData(pageResponse.data)
                        }
                    }
                }

                HttpResponseStatus.Status.FAILURE -> {
                    it.exception?.printStackTrace()
                    toast(it.statusTip)

                    // A page above 1 means the failed request was a load-more, so only the footer
                    // shows the failure. Otherwise the refresh is ended as unsuccessful.
                    if (viewModel.page > 1) {
                        orderAdapter.loadMoreModule?.loadMoreFail()
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refreshMember).finishRefresh(false)
                    }
                }

                else -> {
                }
            }
        }

        viewModel.memberReceiveLiveData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            // Reloading after a successful receive keeps the list in step with the changed order.
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                initData()
            }
        }
    }
}
