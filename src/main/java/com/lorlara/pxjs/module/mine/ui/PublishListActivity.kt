/*
 * Lists the user's published articles with pull-to-refresh and paging through ArticleViewModel.
 * initData and pulls request a fresh load with true, and the load-more listener requests the next
 * page with false. A single observer on articleListLiveData places each result in the adapter and
 * stops the matching indicator.
 */
package com.lorlara.pxjs.module.mine.ui

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.mine.adapter.PublishAdapter
import com.lorlara.pxjs.module.mine.vm.ArticleViewModel
import android.view.View
import kotlinx.android.synthetic.main.activity_publish.*

class PublishListActivity : ViewModelActivity<ArticleViewModel>() {

    private val layoutResId = R.layout.activity_publish
    private val publishAdapter = PublishAdapter().apply {
        loadMoreModule?.setOnLoadMoreListener {
            // Called on the adapter's load-more event; viewModel is only read here when the event
            // fires, not when the adapter is built.
            viewModel.getPublishArticle(false)
        }
    }

    override fun setViewModel(): ArticleViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(ArticleViewModel::class.java)
    override fun statusTitleBar(): View? = titlePublish

    override fun getLayoutResId() = layoutResId

    override fun initUI() {
        rvPublish.run {
            layoutManager = LinearLayoutManager(this@PublishListActivity)
            adapter = publishAdapter
            publishAdapter.setEmptyView(R.layout.layout_empty_data)
        }
        refreshPublish.setOnRefreshListener {
            initData()
        }
    }

    override fun initData() {
        viewModel.getPublishArticle(true)
    }

    override fun initViewModel() {
        viewModel.articleListLiveData.observe(this) {
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    it.response?.let {response->
                        when (response.loadMore) {
                            true -> {
                                if (response.hasMore) {
                                    publishAdapter.loadMoreModule?.loadMoreComplete()
                                } else {
                                    publishAdapter.loadMoreModule?.loadMoreEnd()
                                }
                            }
                            else -> {
                                refreshPublish.finishRefresh()
                            }
                        }
                        // Load-more data is appended to the rows already shown, while a fresh load
                        // replaces them, including replacing them with an empty list.
                        when(response.loadMore){
                            true -> publishAdapter.addData(response.data)
                            else -> publishAdapter.setNewData(response.data)
                        }
                    }
                }
                HttpResponseStatus.Status.FAILURE -> {
                    it.exception?.printStackTrace()
                    toast(it.statusTip)
                    when{
                        // The view model's page decides which indicator fails: above 1, for
                        // example 2, it is a load-more failure; at 1 or below, the refresh spinner
                        // is stopped as failed.
                        viewModel.page > 1 -> publishAdapter.loadMoreModule?.loadMoreFail()
                        else -> refreshPublish.finishRefresh(false)
                    }
                }
                else -> {
                }
            }
        }
    }
}
