/*
 * Lists one type of balance record, chosen by the number passed to newInstance, with
 * pull-to-refresh and load-more. initUI reads that number into position and wires the gestures.
 * initData and both gestures call moneyLogList with position, and the observer from initViewModel
 * fills the adapter from fcInfoLiveData. Because initData reads position, it requests type 0 if it
 * runs before initUI has read the arguments.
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
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.adapter.MemberFCInfoAdapter
import com.lorlara.pxjs.module.member.entity.FCInfoListResponse
import com.lorlara.pxjs.module.member.vm.MemberCenterViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * 佩币详情
 */
class MemberMoneyInfoFragment :
    ViewModelFragment<MemberCenterViewModel>() {

    companion object {
        /**
         * The index is stored in the arguments so it is restored along with the fragment; the
         * hosting activity passes 1 or 2.
         */
        fun newInstance(index: Int): MemberMoneyInfoFragment {
            val moneyInfoFragment = MemberMoneyInfoFragment()
            val bundle = Bundle()
            bundle.putSerializable("common_key", index)
            moneyInfoFragment.arguments = bundle
            return moneyInfoFragment
        }
    }

    override fun setViewModel(): MemberCenterViewModel {
        // Owned by this fragment, so each page has its own ViewModel and its own fcInfoLiveData.
        // Results for one page therefore never reach another page's list.
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        )[MemberCenterViewModel::class.java]
    }

    /**
     * Nullable because arguments?.getInt yields null when no arguments are set; every read falls
     * back to 0.
     */
    private var position: Int? = 0
    override fun getLayoutResId(): Int = R.layout.layout_sm_recycle

    override fun initViewModel() {
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so the
        // requireView calls below have a view to return.
        viewModel.fcInfoLiveData.observe(viewLifecycleOwner, Observer<HttpResponse<FCInfoListResponse>> {
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.let { response ->
                    if (response.loadMore) {
                        mAdapter.removeAllFooterView()
                        mAdapter.addData(response.data)
                    } else {
                        mAdapter.setFooterView(createBottomView())
                        mAdapter.setNewData(response.data)
                    }
                    requireView().findViewById<SmartRefreshLayout>(R.id.smRefreshLayout)
                        .finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.smRefreshLayout)
                        .finishLoadMore()
                }
            } else if (it.status == HttpResponseStatus.Status.FAILURE) {
                it.exception?.printStackTrace()
                requireView().findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.smRefreshLayout)
                    .finishLoadMore()
            }
        })
    }

    private val mAdapter: MemberFCInfoAdapter = MemberFCInfoAdapter()
    override fun initUI() {
        position = arguments?.getInt("common_key", 0)
        requireView().findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).apply {
            setOnRefreshListener { viewModel.moneyLogList(position ?: 0, true) }
            setOnLoadMoreListener { viewModel.moneyLogList(position ?: 0, false) }
        }
        requireView().findViewById<RecyclerView>(R.id.rvCommon).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
    }

    override fun initData() {
        // The first load passes true, just as pull-to-refresh does; load-more passes false.
        viewModel.moneyLogList(position ?: 0, true)
    }

    private fun createBottomView(): View {
        // Inflated with a null parent, so the layout params on the XML root are not applied.
        return layoutInflater.inflate(R.layout.layout_message_bottom, null)
    }
}
