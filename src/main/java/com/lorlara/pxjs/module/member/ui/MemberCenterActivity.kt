/*
 * Shows the member's task progress and a month calendar with scheme-marked days. getTask runs at
 * start, and its result fills the task, reward and today labels. Its completion flag sets the
 * selected state of three status views and picks the status text. The previous and next buttons
 * shift the view model's calendar by one month, relabel the date, scroll the calendar view and
 * request that month's days. calendarLiveData then marks those days as scheme dates.
 */
package com.lorlara.pxjs.module.member.ui

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.vm.MemberCenterViewModel
import com.lorlara.pxjs.widget.calendar.CustomMonthView
import kotlinx.android.synthetic.main.activity_member_center.*

class MemberCenterActivity : ViewModelActivity<MemberCenterViewModel>() {
    override fun setViewModel(): MemberCenterViewModel =
        ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        ).get(MemberCenterViewModel::class.java)

    override fun statusTitleBar(): View= titleCenter

    override fun getLayoutResId(): Int = R.layout.activity_member_center

    override fun initData() {
        viewModel?.getTask()

    }

    override fun initUI() {
        calendarCenter.setMonthView(CustomMonthView::class.java)
        // Returning true for every date marks each one as intercepted by this listener; the click
        // callback does nothing.
        calendarCenter.setOnCalendarInterceptListener(object : CalendarView.OnCalendarInterceptListener{
            override fun onCalendarIntercept(calendar: Calendar?): Boolean {
                return true;
            }

            override fun onCalendarInterceptClick(calendar: Calendar?, isClick: Boolean) {

            }

        })
        ivCenterCalendarPrevious.setOnClickListener {
            // The view model's calendar is moved before calendar() is called, because the observer
            // below reads the year and month from it when it marks the returned days.
            viewModel?.calendar?.add(java.util.Calendar.MONTH, -1)
            tvCalenderDate.text = viewModel?.getUICalendarStr()
            calendarCenter.scrollToPre()
            viewModel?.calendar()
        }
        ivCenterCalendarNext.setOnClickListener {
            // Same steps as the previous button, one month forward; java.util.Calendar rolls
            // December over into January of the next year.
            viewModel?.calendar?.add(java.util.Calendar.MONTH, 1)
            tvCalenderDate.text = viewModel?.getUICalendarStr()
            calendarCenter.scrollToNext()
            viewModel?.calendar()
        }

    }

    override fun initViewModel() {
        viewModel?.apply {
            taskLiveData.observe(this@MemberCenterActivity, Observer {
                handlerResponseStatus(it.status, it.statusTip)
                if (it.status != HttpResponseStatus.Status.SUCCESS) return@Observer
                it.response?.data?.run {
                    task?.let { task ->
                        tvCenterTaskCount.text =
                            getString(R.string.center_task_order_count_format).format(task.orderCount)
                        tvCenterTaskAmount.text =
                            getString(R.string.center_task_order_amount_format).format(task.orderAmount)
                        tvRewardCount.text = SpanUtil.setMoneySymbol(task.rewardMoney)
                        tvRewardAmount.text = task.couponName
                    }
                    // One complete flag drives all three status views, so they always show the
                    // same state.
                    ivRewardCountStatus.isSelected = complete
                    ivRewardAmountStatus.isSelected = complete
                    viewCenterTaskStatus.isSelected = complete
                    tvCenterTaskStatus.text =
                        getString(if (!complete) R.string.center_task_not_complete else R.string.center_task_complete)
                    tvCenterTodayCount.text = orderCount.toString()
                    tvCenterTodayAmount.text =
                        SpanUtil.setMoneySymbol(orderAmount.toString())
                    // The date label is refreshed from the view model's calendar once task data
                    // arrives.
                    tvCalenderDate.text = viewModel?.getUICalendarStr()
                }
            })
            calendarLiveData.observe(this@MemberCenterActivity, Observer {
                handlerResponseStatus(it.status, it.statusTip)
                if (it.status != HttpResponseStatus.Status.SUCCESS) return@Observer
                it.response?.data?.run {
                    this.days?.forEach {
                        calendarCenter.addSchemeDate(
                            Calendar().apply {
                                // java.util.Calendar months count from 0, so 1 is added. For
                                // example, with the view model at month index 4 and a day entry of
                                // 5, the view marks month 5, day 5. If the calendar is missing,
                                // the year becomes 0 and the month 1.
                                year = viewModel?.calendar?.get(java.util.Calendar.YEAR)?: 0
                                month = (viewModel?.calendar?.get(java.util.Calendar.MONTH)?: 0)+ 1
                                // Each entry is a day-of-month string: it becomes the day number
                                // and is also kept as the scheme text.
                                day = it.toInt()
                                scheme = it
                            })
                    }
                }
            })
        }
    }
}
