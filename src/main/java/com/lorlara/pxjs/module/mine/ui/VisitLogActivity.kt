/*
 * Lists the products the user has visited, with paging, pull-to-refresh and an edit mode for
 * deleting in bulk. The title bar's right button toggles the adapter's editMode. While editing,
 * the bottom bar viewVisit is shown and both load-more and refresh are turned off, so the list
 * cannot change under a selection. A row tap opens the product detail outside edit mode and
 * toggles the row's selected flag inside it. Each selection change goes through
 * refreshAllCheckStatus, which keeps the check-all view and the delete button in step with the
 * adapter's checkStatusEntity. A successful delete reloads the first page.
 */
package com.lorlara.pxjs.module.mine.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.mine.adapter.VisitLogAdapter
import com.lorlara.pxjs.module.mine.entity.VisitLogEntity
import com.lorlara.pxjs.module.mine.vm.VisitLogViewModel
import com.lorlara.pxjs.module.product.ui.ProductDetailActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class VisitLogActivity : ViewModelActivity<VisitLogViewModel>() {

    private val layoutResId: Int = R.layout.activity_visit_log

    /**
     * The click handler casts each row to VisitLogEntity, so the adapter's data must hold only
     * that type.
     */
    private val visitAdapter: VisitLogAdapter = VisitLogAdapter().apply {
        loadMoreModule?.setOnLoadMoreListener {
            viewModel.getVisitLogList()
        }
        setOnItemClickListener { _, _, position ->
            if (!editMode) {
                ProductDetailActivity.normalProduct(
                    this@VisitLogActivity,
                    (data[position] as VisitLogEntity).goodsId.toInt()
                )
            } else {
                (data[position] as VisitLogEntity).selected =
                    !((data[position] as VisitLogEntity).selected)
                notifyItemChanged(position)
                // Passing false, false makes the adapter recompute the summary from the current
                // flags without forcing every row to one state.
                refreshAllCheckStatus(false, false)
            }
        }
    }

    override fun getLayoutResId(): Int = layoutResId

    override fun statusTitleBar(): View = findViewById<TitleBar>(R.id.titleVisitLog)

    override fun initUI() {
        val rvVisitLog: RecyclerView =findViewById(R.id.rvVisitLog)
        rvVisitLog.layoutManager = LinearLayoutManager(this)
        rvVisitLog.adapter = visitAdapter
        (rvVisitLog.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        visitAdapter.setEmptyView(R.layout.layout_empty_data)

        // The label is picked before editMode is flipped, so it names the next action. Entering
        // edit mode (editMode false) sets it to "done", and leaving sets it to "edit".
        findViewById<TitleBar>(R.id.titleVisitLog).setRightClickListener(View.OnClickListener {
            findViewById<TitleBar>(R.id.titleVisitLog).setRightTextContent(
                getString(
                    if (visitAdapter.editMode) R.string.edit else R.string.done
                )
            )
            visitAdapter.editMode = !visitAdapter.editMode
            findViewById<FrameLayout>(R.id.viewVisit).visibility =
                if (visitAdapter.editMode) View.VISIBLE else View.GONE
            // Load-more and refresh are the inverse of editMode, so no page is fetched or replaced
            // while rows are being selected.
            visitAdapter.loadMoreModule?.isEnableLoadMore = !visitAdapter.editMode
            findViewById<SmartRefreshLayout>(R.id.refreshVisit).setEnableRefresh(!visitAdapter.editMode)
        })

        findViewById<LinearLayout>(R.id.viewCheckAll).setOnClickListener {
            // The new state is the opposite of the view's current selection: if all rows are
            // checked (isSelected true), a tap passes false and clears them all.
            refreshAllCheckStatus(
                true,
                !findViewById<LinearLayout>(R.id.viewCheckAll).isSelected
            )
        }

        findViewById<TextView>(R.id.tvVisitDelete).setOnClickListener {
            // The button is enabled only while selectAny is true (set in refreshAllCheckStatus),
            // so taps normally send a non-empty id list.
            viewModel.deleteVisitLog(visitAdapter.getSelectedIds())
        }

        findViewById<SmartRefreshLayout>(R.id.refreshVisit).setOnRefreshListener {
            initData()
        }


    }

    override fun initData() {
        viewModel.getVisitLogList(true)
    }


    override fun setViewModel(): VisitLogViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))
            .get(VisitLogViewModel::class.java)

    override fun initViewModel() {
        viewModel.visitLogLiveData.observe(this, Observer {
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    it.response?.let { response ->
                        if (!response.loadMore) {
                            findViewById<SmartRefreshLayout>(R.id.refreshVisit).finishRefresh()
                        } else {
                            if (response.hasMore) {
                                visitAdapter.loadMoreModule?.loadMoreComplete()
                            } else {
                                visitAdapter.loadMoreModule?.loadMoreEnd(true)
                            }
                        }
                        if (response.loadMore) visitAdapter.addData(response.data)
                        else visitAdapter.setNewData(response.data)
                    }
                }
                HttpResponseStatus.Status.FAILURE -> {
                    it.exception?.printStackTrace()
                    toast(it.statusTip)
                    // As on the notification screen, a page above 1 marks a failed load-more, and
                    // any other page ends the refresh as failed.
                    if (viewModel.page > 1) {
                        visitAdapter.loadMoreModule?.loadMoreFail()
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refreshVisit).finishRefresh(false)
                    }
                }
                else -> {}
            }
        })
        // The base handlerResponseStatus gets every status first. Only a success shows the server
        // message, or a default text if there is none, and reloads from page 1 so the deleted rows
        // leave the list.
        viewModel.deleteLogLiveData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                toast(it.response?.msg ?: getString(R.string.delete_success))
                viewModel.getVisitLogList(true)
            }
        })
    }

    /**
     * Lets the adapter update the selection first, then copies its computed allSelected and
     * selectAny into the check-all view and the delete button. The two views can only be read
     * after refreshSelectStatus has run.
     */
    private fun refreshAllCheckStatus(needCheckAll: Boolean, checkAll: Boolean) {
        visitAdapter.refreshSelectStatus(needCheckAll, checkAll)
        findViewById<LinearLayout>(R.id.viewCheckAll).isSelected =
            visitAdapter.checkStatusEntity.allSelected
        findViewById<TextView>(R.id.tvVisitDelete).isEnabled =
            visitAdapter.checkStatusEntity.selectAny
    }


}
