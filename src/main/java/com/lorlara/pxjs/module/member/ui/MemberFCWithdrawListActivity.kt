/*
 * Shows a paged list of balance records from BalanceViewModel. initData sets the title and calls
 * refreshBalance(true). Pull-to-refresh reruns initData, and the adapter's load-more calls
 * balanceList with the current token. A single observer uses response.loadMore to choose between
 * closing the refresh indicator and updating the load-more state. It also chooses between
 * appending and replacing rows. Failures show a toast and fail whichever indicator viewModel.page
 * points to. Returning with RESULT_OK for request 666 reloads the list.
 */
package com.lorlara.pxjs.module.member.ui

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.lib.base.BalanceChangeEvent
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.mine.adapter.BalanceAdapter
import com.lorlara.pxjs.module.mine.entity.BalanceListResponse
import com.lorlara.pxjs.module.mine.vm.BalanceViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout

//提币记录
class MemberFCWithdrawListActivity : ViewModelActivity<BalanceViewModel>() {

    private var refresh = false

    /**
     * The listener is built with the adapter, but it only touches viewModel when load-more
     * actually fires, which is after the activity is set up.
     */
    private val detailAdapter = BalanceAdapter().apply {
        loadMoreModule?.isEnableLoadMore = true
        loadMoreModule?.setOnLoadMoreListener {
            // The token is read from AccountManager on each trigger, so it is whatever is current
            // at scroll time.
            viewModel.balanceList(AccountManager.token)
        }
    }

    private val layoutResId = R.layout.activity_list

    override fun setViewModel(): BalanceViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(
            BalanceViewModel::class.java
        )
    }

    override fun getLayoutResId(): Int {
        return layoutResId
    }

    override fun statusTitleBar(): View? {
        return findViewById<TitleBar>(R.id.titleBar)
    }

    override fun initUI() {
        val rvList = findViewById<RecyclerView>(R.id.rvList)
        rvList.layoutManager = LinearLayoutManager(this)
        rvList.adapter = detailAdapter
        // The empty layout appears whenever setNewData leaves the adapter with no rows.
        detailAdapter.setEmptyView(R.layout.layout_empty_data)
        // A refresh goes through initData, so it also resets the title text.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { initData() }

    }

    override fun initData() {
        findViewById<TitleBar>(R.id.titleBar).setTitleTextContent(getString(R.string.balance_detail))
        viewModel.refreshBalance(true)
    }

    override fun initViewModel() {
        // A balance change event only sets the refresh flag; it does not reload the list.
        viewModel.balanceChangeSubscribe().observe(this, Observer<BalanceChangeEvent> {
            refresh = true
        })
        viewModel.balanceListLiveData.observe(this, Observer<HttpResponse<BalanceListResponse>> { httpResponse ->
            when (httpResponse.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    val response = httpResponse.response
                    if (response != null) {
                        // A first-page response only closes the refresh spinner. For a later page,
                        // hasMore chooses loadMoreComplete, which allows further loads, or
                        // loadMoreEnd, which stops them.
                        if (!response.loadMore) {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        } else {
                            if (response.hasMore) {
                                detailAdapter.loadMoreModule?.loadMoreComplete()
                            } else {
                                detailAdapter.loadMoreModule?.loadMoreEnd()
                            }
                        }

                        if (response.loadMore) {
                            detailAdapter.addData(response.data)
                        } else {
                            detailAdapter.setNewData(response.data)
                        }
                    }
                }
                HttpResponseStatus.Status.FAILURE -> {
                    httpResponse.exception?.printStackTrace()

                    toast(httpResponse.statusTip)

                    // A page counter above 1 is treated as a failed load-more. For example, page 1
                    // fails the pull-to-refresh instead, via finishRefresh(false).
                    if (viewModel.page > 1) {
                        detailAdapter.loadMoreModule?.loadMoreFail()
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                    }
                }
                else -> {}
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 666 with RESULT_OK triggers a reload. Other results leave the list
        // unchanged.
        if (resultCode == RESULT_OK && requestCode == 666) {
            initData()
        }
    }
}
