/*
 * Shows a two-column grid of mall items from MemberCenterViewModel, with pull-to-refresh and
 * load-more on a SmartRefreshLayout. newInstance puts the index and number into the arguments.
 * initUI reads them back into position and number, then wires the refresh controls and the grid.
 * initData and both refresh gestures call moneyMallList with that position. The observer in
 * initViewModel appends or replaces adapter data and stops the spinners. Tapping an item opens
 * MemberFCMoneyDetailActivity with that item's goods_id and the stored number.
 */
package com.lorlara.pxjs.module.member.ui

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.base.ViewModelFragment
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.adapter.MemberMoneyAdapter
import com.lorlara.pxjs.module.member.entity.ScoreMallListResponse
import com.lorlara.pxjs.module.member.vm.MemberCenterViewModel

class MemberFCMoneyFragment: ViewModelFragment<MemberCenterViewModel>() {
    companion object{
        /**
         * The index is stored with putSerializable as a boxed Int, which initUI's getInt still
         * reads back. initUI asserts number is non-null with !!, so an instance built without
         * these arguments throws there.
         */
        fun newInstance(index: Int, number: String): MemberFCMoneyFragment {
            val fragment = MemberFCMoneyFragment()
            val bundle = Bundle()
            bundle.putSerializable("common_key", index)
            bundle.putString("number", number)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val mAdapter: MemberMoneyAdapter = MemberMoneyAdapter().apply {
        // this.data is the adapter's own list, so position maps to the tapped item. number is read
        // at click time and holds whatever initUI assigned.
        setOnItemClickListener { _, _, position ->
            val data = this.data[position]

            MemberFCMoneyDetailActivity.startActivity(requireActivity(), data.goods_id, number)
        }
    }

    /**
     * It is nullable because it is assigned from arguments?.getInt, which is null when there are
     * no arguments. Every use falls back to 0.
     */
    private var position: Int? = 0

    private val layoutResId = R.layout.layout_sm_recycle

    var number: String = ""

    override fun setViewModel(): MemberCenterViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)).get(
            MemberCenterViewModel::class.java)
    }

    override fun getLayoutResId(): Int {
        return layoutResId
    }

    override fun initViewModel() {
        viewModel.scoreMallListData.observe(viewLifecycleOwner, Observer<HttpResponse<ScoreMallListResponse>> {
            if(it.status == HttpResponseStatus.Status.SUCCESS) {
                val response = it.response

                if (response != null) {
                    // loadMore marks a follow-up page, which is appended. Any other success
                    // replaces the whole list, as after a pull-to-refresh.
                    if (response.loadMore) {
                        mAdapter.addData(response.data)
                    } else {
                        mAdapter.setNewData(response.data.toMutableList())
                    }

                    // Both indicators are finished on every response, so whichever gesture started
                    // the request stops spinning.
                    requireView().findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(
                        R.id.smRefreshLayout
                    ).finishRefresh()

                    requireView().findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(
                        R.id.smRefreshLayout
                    ).finishLoadMore()
                }
            }else if(it.status == HttpResponseStatus.Status.FAILURE){
                // On failure the list keeps its current contents; only the spinners are stopped.
                it.exception?.printStackTrace()

                requireView().findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(
                    R.id.smRefreshLayout
                ).finishRefresh()

                requireView().findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(
                    R.id.smRefreshLayout
                ).finishLoadMore()
            }
        })
    }

    override fun initUI() {
        val arguments = arguments
        position = arguments?.getInt("common_key", 0)
        number = arguments?.getString("number")!!

        requireView().findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.smRefreshLayout)
            .apply {
                setOnRefreshListener {
                    // Refresh passes true, the same flag initData uses for the first load.
                    // Load-more passes false to ask for a further page.
                    viewModel.moneyMallList(position?:0, true)
                }

                setOnLoadMoreListener {
                    viewModel.moneyMallList(position?:0, false)
                }
            }

        requireView().findViewById<RecyclerView>(R.id.rvCommon).apply {
            layoutManager =  GridLayoutManager(context, 2)
            adapter = mAdapter
        }
    }

    override fun initData() {
        viewModel.moneyMallList(position ?:0, true)
    }
}
