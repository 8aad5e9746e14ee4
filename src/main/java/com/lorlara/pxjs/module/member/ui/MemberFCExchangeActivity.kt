/*
 * Lists exchange records in a RecyclerView inside a refresh layout. initData and pull-to-refresh
 * call scoreOrderList(true), and load-more calls scoreOrderList(false). The fcExchangeLiveData
 * observer then either appends to or replaces the adapter's data, depending on the response's
 * loadMore flag. Both the refresh and load-more indicators are stopped on success and on failure,
 * because one observer serves both gestures.
 */
package com.lorlara.pxjs.module.member.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.adapter.MemberFCExchangeAdapter
import com.lorlara.pxjs.module.member.vm.MemberCenterViewModel
import kotlinx.android.synthetic.main.activity_member_fc_exchange.*

class MemberFCExchangeActivity : ViewModelActivity<MemberCenterViewModel>() {

    companion object {
        fun startActivity(context: Activity) {
            val intent = Intent(context, MemberFCExchangeActivity::class.java)
            context.startActivity(intent)
        }
    }

    private val mAdapter = MemberFCExchangeAdapter()

    override fun getLayoutResId(): Int {
        return R.layout.activity_member_fc_exchange
    }

    override fun setViewModel(): MemberCenterViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        ).get(MemberCenterViewModel::class.java)
    }

    override fun statusTitleBar(): View {
        return titleBar
    }

    override fun initViewModel() {
        viewModel.fcExchangeLiveData.observe(this, Observer { response ->
            when (response.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    response.response?.let {
                        // The response's own loadMore flag, not the gesture that started the
                        // request, decides between appending a page and replacing the whole list.
                        if (it.loadMore) {
                            mAdapter.addData(it.data)
                        } else {
                            mAdapter.setNewData(it.data)
                        }
                        // Both indicators are finished because the observer cannot tell which
                        // gesture is waiting for this response.
                        smRefreshLayout.finishRefresh()
                        smRefreshLayout.finishLoadMore()
                    }
                }
                HttpResponseStatus.Status.FAILURE -> {
                    // The exception may be null; the indicators are stopped either way so the
                    // layout does not stay in its loading state.
                    with(response.exception) {
                        this?.printStackTrace()
                        smRefreshLayout.finishRefresh()
                        smRefreshLayout.finishLoadMore()
                    }
                }
                else -> {}
            }
        })
    }

    override fun initUI() {
        smRefreshLayout.setOnRefreshListener {
            viewModel.scoreOrderList(true)
        }
        smRefreshLayout.setOnLoadMoreListener {
            viewModel.scoreOrderList(false)
        }
        rvCommon.layoutManager = LinearLayoutManager(rvCommon.context)
        rvCommon.adapter = mAdapter
    }

    // The first load makes the same call as pull-to-refresh.
    override fun initData() {
        viewModel.scoreOrderList(true)
    }

}
