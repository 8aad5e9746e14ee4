/*
 * Shows one page of mall goods in a two-column grid with pull-to-refresh and load-more, each
 * fragment fed by its own MemberCenterViewModel. newInstance packs a tab index and a number into
 * the arguments. initUI reads them and wires the refresh layout, and initData then requests the
 * first page. Responses arrive through scoreMallListData, where the response's loadMore flag
 * decides whether rows are appended or replace the list. Tapping a row opens the detail screen
 * with that row's goods_id and the stored number.
 */
package com.lorlara.pxjs.module.member.ui

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.base.ViewModelFragment
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.adapter.MemberFCAdapter
import com.lorlara.pxjs.module.member.vm.MemberCenterViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class MemberFCMallFragment : ViewModelFragment<MemberCenterViewModel>() {

    /**
     * The click listener reads number only when a row is tapped, so it sees the value set in
     * initUI rather than the empty default.
     */
    private val mAdapter = MemberFCAdapter().apply {
        setOnItemClickListener { _, _, position ->
            val data = this.data[position]
            MemberFCDetailActivity.startActivity(requireActivity(), data.goods_id, number)
        }
    }
    /**
     * Tab index sent with every list request; it stays 0 until initUI reads the arguments, so
     * initData must run after initUI to request the right tab.
     */
    private var position: Int? = 0
    override fun getLayoutResId(): Int = R.layout.layout_sm_recycle
    var number: String = ""

    companion object {
        fun newInstance(index: Int, number: String): MemberFCMallFragment {
            val fragment = MemberFCMallFragment()
            val args = Bundle()
            args.putSerializable("common_key", index)
            args.putString("number", number)
            fragment.arguments = args
            return fragment
        }
    }

    override fun initViewModel() {
        viewModel.scoreMallListData.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    it.response?.run {
                        if (loadMore) {
                            mAdapter.addData(data)
                        } else {
                            mAdapter.setNewData(data.toMutableList())
                        }
                        // Both finish calls are made whichever gesture started the request, since
                        // the response only says whether it was a load-more.
                        requireView().findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishRefresh()
                        requireView().findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishLoadMore()
                    }
                }
                // On failure the current rows stay in place and only the refresh and load-more
                // indicators are stopped.
                HttpResponseStatus.Status.FAILURE -> {
                    it.exception?.printStackTrace()
                    requireView().findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishLoadMore()
                }
                else -> {
                }
            }
        })
    }

    override fun initUI() {
        position = arguments?.getInt("common_key", 0)
        // Throws if the fragment was created without a "number" argument; newInstance always
        // supplies one.
        number = arguments?.getString("number")!!
        val smRefreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.smRefreshLayout)
        smRefreshLayout.setOnRefreshListener {
            // Refresh passes true and load-more passes false; initData also passes true for the
            // first page.
            viewModel.scoreMallList(position ?: 0, true)
        }
        smRefreshLayout.setOnLoadMoreListener {
            viewModel.scoreMallList(position ?: 0, false)
        }
        val rvCommon = requireView().findViewById<RecyclerView>(R.id.rvCommon)
        rvCommon.layoutManager = GridLayoutManager(rvCommon.context, 2)
        rvCommon.adapter = mAdapter
    }

    override fun initData() {
        viewModel.scoreMallList(position ?: 0, true)

    }

    /**
     * Scoped to this fragment, so each tab page gets its own ViewModel and its own list state.
     */
    override fun setViewModel(): MemberCenterViewModel =
            ViewModelProvider(
                    this,
                    ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
            )[MemberCenterViewModel::class.java]
}
