/*
 * Shows one month of paged history on a single screen with three modes, picked by the "type"
 * extra: user withdrawals, member withdrawals or member recharges. The mode decides which
 * MineViewModel list call runs and which adapter is attached. A header row holds the month label
 * that opens a year-month picker. Picking a month stores it on viewModel.date and starts a fresh
 * first-page load. The results come back through one of two LiveData observers, which fill the
 * adapter and close the refresh or load-more state.
 */
package com.lorlara.pxjs.module.member.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.mine.adapter.RechargeListAdapter
import com.lorlara.pxjs.module.mine.adapter.WithdrawListAdapter
import com.lorlara.pxjs.module.mine.vm.MineViewModel
import kotlinx.android.synthetic.main.activity_list.*
import java.text.SimpleDateFormat
import java.util.Date

class MemberWithdrawListActivity : ViewModelActivity<MineViewModel>() {
    override fun setViewModel(): MineViewModel = ViewModelProvider(
        this,
        ViewModelProvider.AndroidViewModelFactory(application)
    )[MineViewModel::class.java]

    override fun getLayoutResId(): Int = R.layout.activity_list

    override fun statusTitleBar(): View? = titleBar

    /**
     * Both adapters are built up front, but only one is attached to rvList. Any mode other than
     * TYPE_RECHARGE uses itemAdapter.
     */
    private val itemAdapter = WithdrawListAdapter()
    private val rechargeAdapter = RechargeListAdapter()

    /**
     * Assigned only when initUI inflates the header, so setDate must not run before initUI.
     */
    private lateinit var tvDate: TextView

    /**
     * Month key sent to the view model, with the month zero-padded to two digits.
     */
    private val datePatten = SimpleDateFormat("yyyy-MM")
    /**
     * Display form of the same month, used only for the header label.
     */
    private val dateStrPatten = SimpleDateFormat("yyyy年MM月")

    /**
     * Built lazily on the first tap, so the lambda can refer to datePicker itself; it already
     * exists by the time a date is confirmed.
     */
    private val datePicker: TimePickerView by lazy {
        TimePickerBuilder(this@MemberWithdrawListActivity) { date, _ ->
            datePicker.dismiss()
            // A confirmed pick goes through setDate, which also reloads page one.
            setDate(date)
        }.setType(booleanArrayOf(true, true, false, false, false, false))
            .setTitleText(getString(R.string.date_hint))
            .build()
    }

    override fun initUI() {
        refreshLayout.apply {
            // Load-more and refresh pick the same view-model call by mode as setDate does. Only
            // the boolean differs: false asks for the next page, true restarts from the first.
            setOnLoadMoreListener { if (intent.getStringExtra(EXTRA_TYPE) == TYPE_USER) {
                viewModel.withdrawList(false)
            } else {
                if (intent.getStringExtra(EXTRA_TYPE) == TYPE_MEMBER) {
                    viewModel.memberWithdrawList(false)
                } else {
                    viewModel.memberRechargeList(false)
                }
            } }
            setOnRefreshListener { if (intent.getStringExtra(EXTRA_TYPE) == TYPE_USER) {
                viewModel.withdrawList(true)
            } else {
                if (intent.getStringExtra(EXTRA_TYPE) == TYPE_MEMBER) {
                    viewModel.memberWithdrawList(true)
                } else {
                    viewModel.memberRechargeList(true)
                }
            } }
        }

        rvList.layoutManager = LinearLayoutManager(rvList.context)
        // Withdrawal modes share itemAdapter, and only TYPE_RECHARGE gets rechargeAdapter.
        rvList.adapter = if (intent.getStringExtra(EXTRA_TYPE) != TYPE_RECHARGE)
            itemAdapter
        else rechargeAdapter

        if (intent.getStringExtra(EXTRA_TYPE) != TYPE_RECHARGE) {
            // The header is inflated without a parent and handed to the adapter. Whichever branch
            // runs, its tvDate becomes the label that setDate updates.
            itemAdapter.setHeaderView(layoutInflater.inflate(R.layout.item_select_date, null).apply {
                tvDate = findViewById(R.id.tvDate)
                tvDate.setOnClickListener {
                    datePicker.show()
                }
            })
        }else{
            rechargeAdapter.setHeaderView(layoutInflater.inflate(R.layout.item_select_date, null).apply {
                tvDate = findViewById(R.id.tvDate)
                tvDate.setOnClickListener {
                    datePicker.show()
                }
            })
        }

    }

    override fun initData() {
        titleBar.apply {
            setTitleTextContent(if (intent.getStringExtra(EXTRA_TYPE) != TYPE_RECHARGE) getString(R.string.withdraw_history) else getString(R.string.recharge_history))
        }
        // Starts on the current month, which also sends the first list request.
        setDate(Date())
    }

    override fun initViewModel() {
        // Handles the user and member withdrawal lists, which both feed itemAdapter.
        viewModel.withdrawListLiveData.observe(this, { response ->
            when (response.status) {
                HttpResponseStatus.Status.START -> {
                }
                HttpResponseStatus.Status.SUCCESS -> {
                    response.response?.let {
                        (if (!it.loadMore) {
                            refreshLayout.finishRefresh()
                        } else {
                            refreshLayout.finishLoadMore()
                            if (it.hasMore) {
                                itemAdapter.loadMoreModule?.loadMoreComplete()
                            } else {
                                itemAdapter.loadMoreModule?.loadMoreEnd()
                            }
                        })
                        // Next pages are appended, while a first page replaces the whole list.
                        if (it.loadMore) {
                            itemAdapter.addData(it.data)
                        } else {
                            itemAdapter.setNewData(it.data)
                        }
                    }
                }
                HttpResponseStatus.Status.FAILURE -> {
                    response.exception?.printStackTrace()
                    toast(response.statusTip)
                    // page > 1 means a later page failed. That load-more is closed as failed and
                    // can be retried, while a first-page failure only ends the refresh.
                    if (viewModel.page > 1) {
                        refreshLayout.finishLoadMore(false)
                        itemAdapter.loadMoreModule?.loadMoreFail()
                    } else {
                        refreshLayout.finishRefresh(false)
                    }
                }
                else -> {
                }
            }
        })
        // Same handling as the withdrawal observer, but targets rechargeAdapter for the recharge
        // list.
        viewModel.rechargeListLiveData.observe(this, { response ->
            when (response.status) {
                HttpResponseStatus.Status.START -> {
                }
                HttpResponseStatus.Status.SUCCESS -> {
                    response.response?.let {
                        (if (!it.loadMore) {
                            refreshLayout.finishRefresh()
                        } else {
                            refreshLayout.finishLoadMore()
                            if (it.hasMore) {
                                rechargeAdapter.loadMoreModule?.loadMoreComplete()
                            } else {
                                rechargeAdapter.loadMoreModule?.loadMoreEnd()
                            }
                        })
                        if (it.loadMore) {
                            rechargeAdapter.addData(it.data)
                        } else {
                            rechargeAdapter.setNewData(it.data)
                        }
                    }
                }
                HttpResponseStatus.Status.FAILURE -> {
                    response.exception?.printStackTrace()
                    toast(response.statusTip)
                    if (viewModel.page > 1) {
                        refreshLayout.finishLoadMore(false)
                        rechargeAdapter.loadMoreModule?.loadMoreFail()
                    } else {
                        refreshLayout.finishRefresh(false)
                    }
                }
                else -> {
                }
            }
        })
    }

    /**
     * Order matters here: viewModel.date is set before the list call so the request uses the new
     * month.
     */
    fun setDate(date: Date) {
        viewModel.date = datePatten.format(date)
        tvDate.text = dateStrPatten.format(date)
        if (intent.getStringExtra(EXTRA_TYPE) == TYPE_USER) {
            viewModel.withdrawList(true)
        } else {
            if (intent.getStringExtra(EXTRA_TYPE) == TYPE_MEMBER) {
                viewModel.memberWithdrawList(true)
            } else {
                viewModel.memberRechargeList(true)
            }
        }
    }

    companion object {
        private const val EXTRA_TYPE = "type"
        private const val TYPE_MEMBER = "member"
        private const val TYPE_USER = "user"
        private const val TYPE_RECHARGE = "recharge"
        /**
         * Each launcher puts one mode into EXTRA_TYPE. CLEAR_TOP with SINGLE_TOP reuses an
         * instance already in the task and clears activities above it, instead of stacking another
         * copy.
         */
        fun member(activity: Activity) {
            val intent = Intent(activity, MemberWithdrawListActivity::class.java)
                .putExtra(EXTRA_TYPE, TYPE_MEMBER)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            activity.startActivity(intent)
        }

        fun user(activity: Activity) {
            val intent = Intent(activity, MemberWithdrawListActivity::class.java)
                .putExtra(EXTRA_TYPE, TYPE_USER)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            activity.startActivity(intent)
        }

        fun recharge(activity: Activity) {
            val intent = Intent(activity, MemberWithdrawListActivity::class.java)
                .putExtra(EXTRA_TYPE, TYPE_RECHARGE)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            activity.startActivity(intent)
        }
    }
}
