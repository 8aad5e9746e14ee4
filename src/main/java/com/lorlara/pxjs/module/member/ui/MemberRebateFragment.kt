/*
 * Lists one type of member rebate records with pull-to-refresh and load-more paging. The type
 * comes from the arguments set by newInstance. initData and the refresh listener call
 * MemberListViewModel.rebateList with true as the last argument, and the adapter's load-more
 * listener calls it with false. Results arrive through rebateListLiveData, whose observer replaces
 * or appends the list, updates the load-more footer and closes the refresh header. On failure it
 * shows a toast and reports to the footer or the header, depending on the view model's page.
 */
package com.lorlara.pxjs.module.member.ui

import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.base.ViewModelFragment
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.adapter.MemberRebateAdapter
import com.lorlara.pxjs.module.member.vm.MemberListViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class MemberRebateFragment : ViewModelFragment<MemberListViewModel>() {
    companion object {
        private const val TYPE = "type"
        fun newInstance(type: Int): MemberRebateFragment {
            val fragment = MemberRebateFragment()
            // The type travels in the arguments Bundle so it is kept when the system recreates the
            // fragment; every read below falls back to 0 if the arguments are missing.
            fragment.arguments = bundleOf(TYPE to type)
            return fragment
        }
    }

    override fun getLayoutResId(): Int =
            R.layout.fragment_collection

    /**
     * Passing this fragment as the owner gives each of the pager's three fragments its own view
     * model, and so its own page count.
     */
    override fun setViewModel(): MemberListViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)).get(
            MemberListViewModel::class.java)

    private val rebateAdapter by lazy { MemberRebateAdapter() }

    /**
     * This runs during construction. Reading rebateAdapter here creates the lazy adapter early, so
     * the listener is registered before initUI attaches the adapter. The ?. skips registration if
     * the adapter has no load-more module.
     */
    init {
        rebateAdapter.loadMoreModule?.setOnLoadMoreListener {
            viewModel.rebateList(arguments?.getInt(TYPE) ?: 0, "", false)
        }
    }

    override fun initUI() {
        val rvCollection = requireView().findViewById<RecyclerView>(R.id.rvCollection)
        rvCollection.layoutManager = LinearLayoutManager(requireContext())
        rvCollection.adapter = rebateAdapter
        // The empty layout appears whenever the adapter's data list is empty.
        rebateAdapter.setEmptyView(R.layout.layout_empty_data)
        // A pull-to-refresh reruns initData, which sends the same request as the first load.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshCollection).setOnRefreshListener { initData() }
    }

    override fun initData() {
        val type = arguments?.getInt(TYPE) ?: 0
        viewModel.rebateList(type, "", true)
    }

    override fun initViewModel() {
        // Observing with viewLifecycleOwner ties the observer to the view's lifetime, so
        // requireView below has a view while the observer runs.
        viewModel.rebateListLiveData.observe(viewLifecycleOwner) {
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    it.response?.let { response ->
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshCollection).finishRefresh()
                        // The response's loadMore flag picks between adding a page to the end of
                        // the list and replacing it; for example, a refresh result replaces every
                        // page shown so far.
                        if (response.loadMore) rebateAdapter.addData(response.data)
                        else rebateAdapter.setNewData(response.data.toMutableList())
                        // hasMore chooses between allowing another load and marking the end, so
                        // the footer stops asking once no more data is left; it comes after
                        // setNewData, which resets the footer.
                        if (response.hasMore) {
                            rebateAdapter.loadMoreModule?.loadMoreComplete()
                        } else {
                            rebateAdapter.loadMoreModule?.loadMoreEnd()
                        }
                    }
                }
                HttpResponseStatus.Status.FAILURE -> {
                    it.exception?.printStackTrace()
                    toast(it.statusTip)
                    // When the page is above 1, the failure is treated as a failed load-more and
                    // the footer shows its failed state. Otherwise the refresh header is closed
                    // and marked as failed.
                    if (viewModel.page > 1) rebateAdapter.loadMoreModule?.loadMoreFail()
                    else requireView().findViewById<SmartRefreshLayout>(R.id.refreshCollection).finishRefresh(false)
                }
                else -> {}
            }
        }
    }
}
