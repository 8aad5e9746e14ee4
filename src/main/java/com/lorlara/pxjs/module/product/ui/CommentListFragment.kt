/*
 * Shows one paged list of comments for a single goods id and type, fed by a CommentListViewModel.
 * newInstance stores both values in the arguments, and initViewModel copies them into the view
 * model before it starts observing commentListLiveData. initData and pull-to-refresh call
 * commentList(true), while the adapter's load-more callback calls commentList(false). Each result
 * either replaces the list and stops the refresh spinner, or is appended while load-more is told
 * whether more pages remain.
 */
package com.lorlara.pxjs.module.product.ui

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.base.ViewModelFragment
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.product.adapter.CommentListAdapter
import com.lorlara.pxjs.module.product.vm.CommentListViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class CommentListFragment : ViewModelFragment<CommentListViewModel>() {

    companion object {
        private const val TYPE = "type"
        private const val GOODS_ID = "goodsId"
        fun newInstance(goodsId: Long, type: Int): Fragment = CommentListFragment().apply {
            arguments = bundleOf(TYPE to type, GOODS_ID to goodsId)
        }
    }

    /**
     * The listener reads viewModel only when the user reaches the list end, not while the adapter
     * is being built.
     */
    private val commentAdapter = CommentListAdapter().also {
        it.loadMoreModule?.setOnLoadMoreListener {
            viewModel.commentList(false)
        }
    }

    /**
     * The view model is scoped to this fragment, so each tab holds its own paging state.
     */
    override fun setViewModel(): CommentListViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)).get(
            CommentListViewModel::class.java)


    override fun getLayoutResId(): Int = R.layout.fragment_order_list

    override fun initUI() {
        requireView().findViewById<RecyclerView>(R.id.rvOrderList).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = commentAdapter
            setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite))
            commentAdapter.setEmptyView(R.layout.layout_empty_data)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder).setOnRefreshListener { initData() }
    }

    override fun initViewModel() {
        // With no arguments both values fall back to 0. A missing key in a bundle also reads as 0.
        viewModel.goodsId = arguments?.getLong(GOODS_ID) ?: 0
        viewModel.type = arguments?.getInt(TYPE) ?: 0
        viewModel.commentListLiveData.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    it.response?.run {
                        // A response not flagged loadMore is a first page, so only the refresh
                        // spinner needs stopping. For a later page, hasMore decides between
                        // allowing another load and showing the end of the list.
                        if (!this.loadMore) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder).finishRefresh()
                        } else {
                            if (this.hasMore) {
                                commentAdapter.loadMoreModule?.loadMoreComplete()
                            } else {
                                commentAdapter.loadMoreModule?.loadMoreEnd(true)
                            }
                        }
                        // The same flag picks the data action: a later page is appended, and a
                        // first page replaces the whole list.
                        if (this.loadMore) {
                            commentAdapter.addData(this.data)
                        } else {
                            commentAdapter.setNewData(this.data)
                        }
                    }
                }
                HttpResponseStatus.Status.FAILURE -> {
                    it.exception?.printStackTrace()
                    toast(it.statusTip)
                    // The page number tells which request failed. For example, page 1 ends the
                    // refresh as failed, while page 3 marks load-more as failed so the user can
                    // retry it.
                    if (viewModel.page > 1) {
                        commentAdapter.loadMoreModule?.loadMoreFail()
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshOrder).finishRefresh(false)
                    }
                }
                else -> {}
            }
        })
    }

    override fun initData() {
        viewModel.commentList(true)
    }

}
