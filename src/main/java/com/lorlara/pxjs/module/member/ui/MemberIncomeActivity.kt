/*
 * Shows the member's rebate income as a vertical list of statistic rows. The adapter is created
 * once as a field and bound to the RecyclerView in initUI. initData asks the ViewModel for the
 * rebate statistics, and initViewModel observes the result. On success the response's period
 * entries are flattened into one list that replaces the adapter's data. Other statuses are only
 * passed to handlerResponseStatus.
 */
package com.lorlara.pxjs.module.member.ui

import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.adapter.MemberIncomeAdapter
import com.lorlara.pxjs.module.member.entity.RebateStatisticsEntity
import com.lorlara.pxjs.module.member.vm.MemberListViewModel

/**
 * 会员收益
 * */
class MemberIncomeActivity : ViewModelActivity<MemberListViewModel>() {
    private val layoutResId = R.layout.activity_member_income

    private val incomeAdapter = MemberIncomeAdapter()

    override fun setViewModel(): MemberListViewModel = ViewModelProvider(
        this,
        ViewModelProvider.AndroidViewModelFactory(application)
    ).get(MemberListViewModel::class.java)

    override fun statusTitleBar(): View = findViewById<TitleBar>(R.id.titleIncome)

    override fun getLayoutResId(): Int = layoutResId

    override fun initUI() {
        findViewById<RecyclerView>(R.id.rvIncome).apply {
            layoutManager = LinearLayoutManager(this@MemberIncomeActivity)
            adapter = incomeAdapter
            val divider = DividerItemDecoration(this@MemberIncomeActivity, DividerItemDecoration.VERTICAL)
            // getDrawable can return null, and the divider then keeps the default drawable that
            // DividerItemDecoration takes from the theme.
            ContextCompat.getDrawable(this@MemberIncomeActivity, R.drawable.divider_vertical_1)?.apply {
                divider.setDrawable(this)
            }
            addItemDecoration(divider)
        }
        incomeAdapter.setEmptyView(R.layout.layout_empty_data)
    }

    override fun initData() {
        viewModel.rebateStatistics()
    }

    override fun initViewModel() {
        // Observing with the activity as owner stops updates once the activity is destroyed.
        viewModel.rebateStatisticsLiveData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    // A null response or null data leaves the shown list as it was.
                    it.response?.data?.let { data ->
                        val list = mutableListOf<RebateStatisticsEntity>()
                        data.today?.let { today -> list.add(today) }
                        data.yesterday?.let { yesterday -> list.add(yesterday) }
                        data.month?.let { month -> list.add(month) }
                        data.lastMonth?.let { lastMonth -> list.add(lastMonth) }
                        data.total?.let { total -> list.add(total) }
                        incomeAdapter.setNewData(list)
                    }
                }
                else -> {}
            }
        }
    }
}
