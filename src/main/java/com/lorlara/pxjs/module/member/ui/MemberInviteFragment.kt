/*
 * Shows one paginated list of invited members, whose type comes from the fragment's arguments and
 * defaults to 0. Load-more and pull-to-refresh both call the ViewModel's inviteList, and a single
 * observer on inviteListLiveData handles both replies. On success, the response's loadMore flag
 * decides between finishing the refresh and replacing the data, or finishing load-more and
 * appending. hasMore then chooses between more pages and the end. On failure, the ViewModel's page
 * number decides which of the two indicators ends as failed.
 */
package com.lorlara.pxjs.module.member.ui

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.base.ViewModelFragment
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.adapter.MemberInviteAdapter
import com.lorlara.pxjs.module.member.vm.MemberListViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class MemberInviteFragment : ViewModelFragment<MemberListViewModel>() {
    companion object {
        private const val TYPE = "type"
        /**
         * The type is kept in the arguments bundle, so a fragment recreated by the system still
         * knows its list.
         */
        fun newInstance(type: Int): MemberInviteFragment = MemberInviteFragment().apply {
            arguments = bundleOf(TYPE to type)
        }
    }

    private val layoutResId = R.layout.fragment_collection

    /**
     * Load-more calls initData, which fetches the ViewModel's next page; pull-to-refresh reloads
     * from the first page. The ViewModel reports which one it was through loadMore.
     */
    private val inviteAdapter: MemberInviteAdapter = MemberInviteAdapter().apply {
        loadMoreModule?.setOnLoadMoreListener {
            initData()
        }
    }

    /**
     * Scoping the provider to this fragment gives each tab its own ViewModel and its own page
     * count.
     */
    override fun setViewModel(): MemberListViewModel = ViewModelProvider(
        this,
        ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
    ).get(MemberListViewModel::class.java)

    override fun getLayoutResId(): Int = layoutResId

    override fun initUI() {
        requireView().findViewById<RecyclerView>(R.id.rvCollection).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = inviteAdapter
            val divider =
                DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
            ContextCompat.getDrawable(requireContext(), R.drawable.divider_vertical_1)?.let { drawable ->
                divider.setDrawable(drawable)
            }
            addItemDecoration(divider)
        }
        inviteAdapter.setEmptyView(R.layout.layout_empty_data)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshCollection)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    // The type is read the same way as in initData, so a refresh asks for this
                    // tab's list.
                    viewModel.inviteList(arguments?.getInt(TYPE) ?: 0, true)
                }
            })
    }

    override fun initData() {
        val type = arguments?.getInt(TYPE) ?: 0
        viewModel.inviteList(type)
    }

    override fun initViewModel() {
        // viewLifecycleOwner removes the observer along with the view, so requireView below is
        // only reached while a view exists.
        viewModel.inviteListLiveData.observe(viewLifecycleOwner) {
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    it.response?.let { response ->
                        if (!response.loadMore) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshCollection)
                                .finishRefresh()
                        } else {
                            // When hasMore is false, load-more is ended after this page.
                            if (response.hasMore) {
                                inviteAdapter.loadMoreModule?.loadMoreComplete()
                            } else {
                                inviteAdapter.loadMoreModule?.loadMoreEnd()
                            }
                        }
                        // For example, a refresh returning 10 items replaces the list with those
                        // 10, and a following load-more page of 10 appends them to make 20.
                        if (response.loadMore) {
                            inviteAdapter.addData(response.data)
                        } else {
                            inviteAdapter.setNewData(response.data)
                        }
                    }
                }
                HttpResponseStatus.Status.FAILURE -> {
                    it.exception?.printStackTrace()
                    toast(it.statusTip)
                    // A failure on page 1 is treated as a refresh or first-load failure and ends
                    // the refresh as failed. On any later page, the load-more indicator is marked
                    // failed instead.
                    if (viewModel.page > 1) {
                        inviteAdapter.loadMoreModule?.loadMoreFail()
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshCollection)
                            .finishRefresh(false)
                    }
                }
                else -> {}
            }
        }
    }
}
