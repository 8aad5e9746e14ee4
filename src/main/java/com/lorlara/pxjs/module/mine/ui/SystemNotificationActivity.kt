/*
 * Shows a paged list of notifications with pull-to-refresh and load-more, with
 * NotificationViewModel doing the fetching. Pull-to-refresh and initData ask for a fresh first
 * page through notification(true), while the adapter's load-more listener calls notification()
 * with no argument for the next page. Every result comes back through notificationLiveData, and
 * the single observer in initViewModel closes whichever indicator started the request and then
 * replaces or extends the list. The views are looked up by the ids in activity_guide_list.
 */
package com.lorlara.pxjs.module.mine.ui

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.mine.adapter.NotificationAdapter
import com.lorlara.pxjs.module.mine.vm.NotificationViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class SystemNotificationActivity : ViewModelActivity<NotificationViewModel>() {

    private val layoutResId: Int = R.layout.activity_guide_list


    /**
     * The adapter is built when the activity is constructed, but the load-more lambda reads
     * viewModel only when it runs, not when the adapter is created.
     */
    private val notificationAdapter = NotificationAdapter().apply {
        loadMoreModule?.setOnLoadMoreListener {
            viewModel.notification()
        }
    }

    override fun getLayoutResId(): Int = layoutResId

    override fun statusTitleBar(): View = findViewById<TitleBar>(R.id.titleHelp)

    override fun initUI() {
        findViewById<TitleBar>(R.id.titleHelp).setTitleTextContent(getString(R.string.system_notification))
        val rvHelp: RecyclerView = findViewById(R.id.rvHelp)
        rvHelp.layoutManager = LinearLayoutManager(this)
        rvHelp.adapter = notificationAdapter
        // The empty layout is attached once here, so a first page with no items shows it instead
        // of a blank list.
        notificationAdapter.setEmptyView(R.layout.layout_empty_data)

        findViewById<SmartRefreshLayout>(R.id.refreshHelp).setOnRefreshListener {
            initData()
        }

    }

    override fun initData() {
        viewModel.notification(true)
    }


    override fun setViewModel(): NotificationViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))
            .get(NotificationViewModel::class.java)

    override fun initViewModel() {
        viewModel.notificationLiveData.observe(this, Observer {
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    // A success with a null response does nothing, so the refresh or load-more
                    // indicator is left running.
                    it.response?.let { response ->
                        if (!response.loadMore) {
                            findViewById<SmartRefreshLayout>(R.id.refreshHelp).finishRefresh()
                        } else {
                            if (response.hasMore) {
                                notificationAdapter.loadMoreModule?.loadMoreComplete()
                            } else {
                                notificationAdapter.loadMoreModule?.loadMoreEnd()
                            }
                        }
                        // The response's loadMore flag picks the action: true appends the data to
                        // the list (for example, 20 rows plus a page of 20 gives 40), and false
                        // replaces the whole list with the new data.
                        if (response.loadMore) notificationAdapter.addData(response.data)
                        else notificationAdapter.setNewData(response.data)
                    }
                }
                HttpResponseStatus.Status.FAILURE -> {
                    it.exception?.printStackTrace()
                    toast(it.statusTip)
                    // On failure the response has no loadMore flag, so viewModel.page is used
                    // instead: a page above 1 is treated as a failed load-more, and page 1 or
                    // lower closes the pull-to-refresh indicator as unsuccessful.
                    if (viewModel.page > 1) {
                        notificationAdapter.loadMoreModule?.loadMoreFail()
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refreshHelp).finishRefresh(false)
                    }
                }
                else -> {}
            }
        })
    }

}
