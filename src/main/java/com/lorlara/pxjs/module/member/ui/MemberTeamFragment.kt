/*
 * Shows a pull-to-refresh, load-more list of team entries for one tab index. newInstance stores
 * the index in the arguments under "common_key", and initUI reads it into position, binds the
 * adapter and wires both refresh gestures to spreadList. initData asks for the first page with
 * isReset true. The observer in initViewModel then fills the adapter and ends the refresh layout's
 * animations.
 */
package com.lorlara.pxjs.module.member.ui

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.LogUtils
import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.base.ViewModelFragment
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.adapter.MemberTeamAdapter
import com.lorlara.pxjs.module.member.vm.MemberCardViewModel
import kotlinx.android.synthetic.main.layout_sm_recycle.view.*

class MemberTeamFragment : ViewModelFragment<MemberCardViewModel>() {
    companion object {
        /**
         * The index written here is read back by initUI with getInt under the same key.
         */
        fun newInstance(index: Int): MemberTeamFragment {
            return MemberTeamFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("common_key", index)
                }
            }
        }
    }

    private val mAdapter = MemberTeamAdapter()

    // This is nullable because arguments?.getInt yields null when the fragment has no arguments,
    // so every caller falls back to 0.
    private var position: Int? = 0

    override fun getLayoutResId(): Int = R.layout.layout_sm_recycle

    override fun setViewModel(): MemberCardViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)).get(
            MemberCardViewModel::class.java
        )

    override fun initViewModel() {
        // Observing with viewLifecycleOwner means updates arrive only while the view exists, which
        // the requireView calls depend on.
        viewModel.teamListLiveData.observe(viewLifecycleOwner) {
            when (it.status) {
                // Both animations are ended on failure so a spinner never stays open after an
                // error.
                HttpResponseStatus.Status.FAILURE -> {
                    it.exception?.printStackTrace()
                    requireView().smRefreshLayout.finishRefresh()
                    requireView().smRefreshLayout.finishLoadMore()
                }
                HttpResponseStatus.Status.SUCCESS -> {
                    it.response?.also {
                        // A load-more response appends the next page. Otherwise the list is
                        // replaced, as after a refresh.
                        if (it.loadMore) {
                            mAdapter.addData(it.data)
                        } else {
                            mAdapter.setNewData(it.data)
                        }
                        if (it.hasMore) {
                            requireView().smRefreshLayout.finishLoadMore(0, true, false)
                        } else {
                            requireView().smRefreshLayout.finishLoadMoreWithNoMoreData()
                        }
                        requireView().smRefreshLayout.finishRefresh()
                        requireView().smRefreshLayout.finishLoadMore()
                    }
                }
                else -> {}
            }
        }
    }

    override fun initUI() {
        position = arguments?.getInt("common_key", 0)
        LogUtils.e(" position $position")
        requireView().smRefreshLayout.apply {
            setOnRefreshListener {
                viewModel.spreadList(position ?: 0, isReset = true)
            }
            setOnLoadMoreListener {
                viewModel.spreadList(position ?: 0, isReset = false)
            }
        }
        requireView().rvCommon.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
    }

    override fun initData() {
        // This reads position, so if it ran before initUI it would use the initial 0.
        viewModel.spreadList(position ?: 0, isReset = true)
    }
}
