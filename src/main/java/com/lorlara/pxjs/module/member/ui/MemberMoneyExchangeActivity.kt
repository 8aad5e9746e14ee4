/*
 * Shows a paged list of exchange orders in a pull-to-refresh list, with all data loaded through
 * MemberCenterViewModel. The refresh gesture, the load-more gesture and the first load from
 * initData all call moneyOrderList. Results come back through fcExchangeLiveData, and the observer
 * set up in initViewModel turns them into adapter updates.
 */
package com.lorlara.pxjs.module.member.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.adapter.MemberFCExchangeAdapter
import com.lorlara.pxjs.module.member.entity.FCExchangeListResponse
import com.lorlara.pxjs.module.member.vm.MemberCenterViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class MemberMoneyExchangeActivity: ViewModelActivity<MemberCenterViewModel>() {

    companion object{
        /**
         * Takes an Activity rather than a plain Context, so the screen can be started in the
         * caller's task without adding FLAG_ACTIVITY_NEW_TASK.
         */
        fun startActivity(context: Activity){
            context.startActivity(Intent(context, MemberMoneyExchangeActivity::class.java))
        }
    }

    private val mAdapter:MemberFCExchangeAdapter=MemberFCExchangeAdapter()

    override fun setViewModel(): MemberCenterViewModel {
        // The ViewModel is scoped to this activity, so it survives configuration changes and keeps
        // its LiveData across them.
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        )[MemberCenterViewModel::class.java]
    }

    override fun statusTitleBar(): View? {
        return findViewById<TitleBar>(R.id.titleBar)
    }

    override fun getLayoutResId(): Int = R.layout.activity_member_fc_exchange

    override fun initViewModel() {
        viewModel.fcExchangeLiveData.observe(this, Observer<HttpResponse<FCExchangeListResponse>> {
            // The returned loadMore flag decides between appending a page and replacing the list.
            // Both the refresh and load-more indicators are then stopped, whichever gesture
            // started the request.
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.let { response ->
                    if (response.loadMore) {
                        mAdapter.addData(response.data)
                    } else {
                        mAdapter.setNewData(response.data)
                    }
                    findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishLoadMore()
                }
            } else if (it.status == HttpResponseStatus.Status.FAILURE) {
                // On failure the adapter keeps its current rows; the stack trace is printed and
                // the indicators are stopped.
                it.exception?.printStackTrace()
                findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishLoadMore()
            }
        })
    }

    override fun initUI() {
        findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).apply {
            // True is passed for pull-to-refresh and for the first load, false for load-more. The
            // observer then goes by the response's loadMore flag, not by this argument.
            setOnRefreshListener { viewModel.moneyOrderList(true) }
            setOnLoadMoreListener { viewModel.moneyOrderList(false) }
        }
        findViewById<RecyclerView>(R.id.rvCommon).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
    }

    override fun initData() {
        viewModel.moneyOrderList(true)
    }
}
