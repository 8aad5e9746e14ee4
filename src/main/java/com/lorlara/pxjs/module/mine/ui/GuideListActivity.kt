/*
 * Shows a list of guide entries from SettingViewModel, loaded once through initData and again on
 * each pull-to-refresh, with every result delivered on guideListLiveData. The observer closes the
 * refresh header and, on success, replaces the adapter's items.
 */
package com.lorlara.pxjs.module.mine.ui

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.mine.adapter.HelpAdapter
import com.lorlara.pxjs.module.mine.vm.SettingViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * 指南列表
 */
class GuideListActivity : ViewModelActivity<SettingViewModel>() {
    override fun getLayoutResId(): Int = R.layout.activity_guide_list

    /**
     * Scoped to this activity, with the application passed to the factory.
     */
    override fun setViewModel(): SettingViewModel = ViewModelProvider(
        this, ViewModelProvider.AndroidViewModelFactory(application)
    )[SettingViewModel::class.java]

    override fun statusTitleBar(): View? {
        return findViewById<TitleBar>(R.id.titleHelp)
    }

    /**
     * Created with the activity so initUI can attach it and the observer can fill it.
     */
    private val helpAdapter = HelpAdapter()
    override fun initUI() {
        findViewById<RecyclerView>(R.id.rvHelp).apply {
            layoutManager = LinearLayoutManager(this@GuideListActivity)
            adapter = helpAdapter
        }
        findViewById<SmartRefreshLayout>(R.id.refreshHelp).apply {
            // Pull-to-refresh repeats the initial request, so both paths share one observer.
            setOnRefreshListener {
                initData()
            }
        }
    }

    override fun initData() {
        viewModel.guideList()
    }

    override fun initViewModel() {
        viewModel.apply {
            // Observing with the activity as owner stops updates once it is destroyed.
            guideListLiveData.observe(this@GuideListActivity) {
                // Every answer finishes the refresh; a null data list leaves the
                // current items in place.
                if (it.status != HttpResponseStatus.Status.START) findViewById<SmartRefreshLayout>(R.id.refreshHelp)
                    .finishRefresh(it.status == HttpResponseStatus.Status.SUCCESS)
                // Only a success that carries a response replaces the items; START and failures
                // leave the list as it is.
                if (it.status == HttpResponseStatus.Status.SUCCESS) {
                    it.response?.let { response ->
                        response.data?.let { list ->
                            helpAdapter.setNewData(list)
                        }
                    }
                }
            }
        }
    }
}
