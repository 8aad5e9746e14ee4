/*
 * Shows the account balance and a paged list of balance records, with buttons to recharge,
 * withdraw and open the withdraw list. Loads go through BalanceViewModel: initData asks for a full
 * refresh, and scrolling to the end of the list asks for the next page with the account token.
 * initViewModel wires three observers: one marks that the balance changed, one stores the amount
 * shown, and one fills the list and settles the refresh or load-more indicator.
 */
package com.lorlara.pxjs.module.mine.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.ui.MemberFCWithdrawListActivity
import com.lorlara.pxjs.module.mine.adapter.BalanceAdapter
import com.lorlara.pxjs.module.mine.vm.BalanceViewModel
import kotlinx.android.synthetic.main.activity_mine_balance.*

class MineBalanceActivity : ViewModelActivity<BalanceViewModel>() {

    // "-1" stands for "not loaded yet"; it is replaced only by a successful balance response that
    // carries userInfo, and the withdraw button checks for it.
    var money = "-1"
    private val layoutResId = R.layout.activity_mine_balance
    // The adapter is built when the activity is constructed, but viewModel is read only inside the
    // listener, so it is touched only when a load-more actually fires.
    private val detailAdapter = BalanceAdapter().apply {
        loadMoreModule?.isEnableLoadMore = true
        loadMoreModule?.setOnLoadMoreListener {
            viewModel.balanceList(AccountManager.getToken())
        }
    }
    // Set by the balance-change observer and read in onResume, so a change seen while another
    // screen is on top causes one reload on return.
    private var refresh = false

    override fun setViewModel(): BalanceViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(BalanceViewModel::class.java)

    override fun statusTitleBar(): View? = titleMineBalance

    override fun getLayoutResId() = layoutResId

    override fun initUI() {
        titleMineBalance.run {
            setRightClickListener {
                startActivity(Intent(this@MineBalanceActivity, MemberFCWithdrawListActivity::class.java))
            }
        }
        tvBalanceRecharge.run {
            setOnClickListener {
                BalanceOperationActivity.startRecharge(this@MineBalanceActivity)
            }
        }
        tvBalanceWithdraw.run {
            setOnClickListener {
                // Until the first balance arrives, withdraw only shows a toast; after that, the
                // stored amount string is passed to the withdraw screen as is.
                when (money) {
                    "-1" -> {
                        toast("数据初始化中")
                    }
                    else -> {
                        BalanceFCOperationActivity.startWithdraw(this@MineBalanceActivity, money)
                    }
                }
            }
        }
        rvBalance.run {
            layoutManager = LinearLayoutManager(this@MineBalanceActivity)
            adapter = detailAdapter
            detailAdapter.setEmptyView(R.layout.layout_empty_data)
        }
        refreshBalance.run {
            // A pull calls the same full reload as startup; the spinner is stopped only by the
            // list observer, through its non-load-more success branch or its failure branch.
            setOnRefreshListener {
                initData()
            }
        }
    }

    override fun initData() {
        viewModel.refreshBalance(true)
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared after reloading, so several balance-change events before one resume
        // still give a single reload.
        if (refresh) {
            initData()
            refresh = false
        }
    }

    override fun initViewModel() {
        viewModel.run {
            balanceChangeSubscribe().observe(this@MineBalanceActivity) {
                refresh = true
            }
            balanceLiveData.observe(this@MineBalanceActivity) {
                // Base handling of the status runs first; only on SUCCESS with non-null userInfo
                // are money and the label updated, otherwise the old values stay.
                handlerResponseStatus(it.status, it.statusTip)
                if (it.status == HttpResponseStatus.Status.SUCCESS) {
                    it.response?.data?.userInfo?.let { userInfo ->
                        money = userInfo.money
                        tvBalanceAmount.text = SpanUtil.setMoneySymbol(userInfo.money)
                    }
                }
            }
            balanceListLiveData.observe(this@MineBalanceActivity) {
                when (it.status) {
                    HttpResponseStatus.Status.SUCCESS -> {
                        it.response?.let { response ->
                            when (response.loadMore) {
                                true -> {
                                    if (response.hasMore) {
                                        detailAdapter.loadMoreModule?.loadMoreComplete()
                                    } else {
                                        detailAdapter.loadMoreModule?.loadMoreEnd()
                                    }
                                }
                                else -> {
                                    refreshBalance.finishRefresh()
                                }
                            }
                            // Load-more pages are appended, while a fresh load replaces all rows,
                            // so a refresh never stacks on old data.
                            when (response.loadMore) {
                                true -> detailAdapter.addData(response.data)
                                else -> detailAdapter.setNewData(response.data)
                            }
                        }
                    }
                    HttpResponseStatus.Status.FAILURE -> {
                        it.exception?.printStackTrace()
                        toast(it.statusTip)
                        // A failure past the first page (for example page 3) marks load-more as
                        // failed so it can be retried; on page 1 or below it stops the refresh
                        // spinner as failed.
                        when {
                            page > 1 -> detailAdapter.loadMoreModule?.loadMoreFail()
                            else -> refreshBalance.finishRefresh(false)
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Only a RESULT_OK returning with request code 666 reloads; other results are ignored.
            resultCode == Activity.RESULT_OK && requestCode == 666 -> initData()
        }
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, MineBalanceActivity::class.java))
        }
    }
}
