/*
 * Shows a paged list of score log entries for one index, loaded through MemberCenterViewModel.
 * initUI reads the index from the arguments and wires pull-to-refresh and load-more to
 * scoreLogList. initData asks for the first page. The fcInfoLiveData observer then either appends
 * a page or replaces the list, and on success or failure it stops both refresh animations.
 */
package com.lorlara.pxjs.module.member.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.base.ViewModelFragment
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.adapter.MemberFCInfoAdapter
import com.lorlara.pxjs.module.member.vm.MemberCenterViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class MemberFCInfoFragment : ViewModelFragment<MemberCenterViewModel>() {

    companion object {
        /**
         * The index is stored under "common_key" with putSerializable, and initUI reads it back
         * with getInt.
         */
        fun newInstance(index: Int) : MemberFCInfoFragment {
            return MemberFCInfoFragment().apply {
                val bundle = Bundle()
                bundle.putSerializable("common_key", index)
                arguments = bundle
            }
        }
    }

    private val mAdapter: MemberFCInfoAdapter = MemberFCInfoAdapter()
    /**
     * This is null only when there are no arguments, and every use falls back to 0. Until initUI
     * runs it stays 0.
     */
    private var position: Int? = 0

    override fun getLayoutResId(): Int =
            R.layout.layout_sm_recycle

    override fun setViewModel(): MemberCenterViewModel {
        // The owner is this fragment, so each fragment instance gets its own view model and its
        // own fcInfoLiveData. Responses for one index never reach another tab's list.
        return ViewModelProvider(this,ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)).get(MemberCenterViewModel::class.java)
    }

    override fun initViewModel() {
        viewModel.fcInfoLiveData.observe(viewLifecycleOwner, Observer {
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.let { response ->
                    if (response.loadMore) {
                        mAdapter.removeAllFooterView()
                        mAdapter.addData(response.data)
                    } else {
                        mAdapter.setFooterView(createBottomView())
                        mAdapter.setNewData(response.data)
                    }
                    // Both finish calls are made because the observer cannot tell whether a
                    // refresh or a load-more started the request.
                    requireView().findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishLoadMore()
                }
            } else if (it.status == HttpResponseStatus.Status.FAILURE) {
                // On failure the current list is kept, and only the spinners are stopped.
                it.exception?.printStackTrace()
                requireView().findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishLoadMore()
            }
        })

    }

    override fun initUI() {
        position = arguments?.getInt("common_key", 0)?.toInt()
        requireView().findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).apply {
            setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    // The second argument is true for a refresh and for the initial load in
                    // initData, and false for loading the next page.
                    viewModel.scoreLogList(position ?: 0, true)
                }
            })
            setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(it: RefreshLayout) {
                    viewModel.scoreLogList(position ?: 0, false)
                }
            })
            requireView().findViewById<RecyclerView>(R.id.rvCommon).run {
                layoutManager = LinearLayoutManager(context)
                adapter = mAdapter
            }
        }
    }

    override fun initData() {
        viewModel.scoreLogList(position ?: 0, true)
    }

    private fun createBottomView(): View {
        // The view is inflated with no parent, so each call returns a new footer instance.
        return layoutInflater.inflate(R.layout.layout_message_bottom, null)
    }
}
