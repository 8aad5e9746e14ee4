/*
 * Shows the member's monthly sign-in calendar, current score and today's sign state, and lets the
 * user sign in once per day. MemberCenterViewModel owns a java.util.Calendar for the displayed
 * month. The arrow buttons move it, and signInIndex reloads that month's data, which
 * signDateLiveData turns into marked days. A successful doSign broadcasts a
 * MemberStatusChangeEvent, shows the reward popup and reloads through initData, so isSign and the
 * calendar marks reflect the new sign-in.
 */
package com.lorlara.pxjs.module.member.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.lorlara.lib.base.MemberStatusChangeEvent
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.RxBus
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.popup.SignPopup
import com.lorlara.pxjs.module.member.vm.MemberCenterViewModel
import com.lorlara.pxjs.widget.calendar.SimpleMonthView

class MemberSignActivity : ViewModelActivity<MemberCenterViewModel>() {

    companion object {

        fun startActivity(context: Activity) {
            context.startActivity(Intent(context, MemberSignActivity::class.java))
        }
    }

    private var signPopup: SignPopup? = null

    /**
     * Set only from the sign-date response. It gates the sign button, so it stays false until the
     * first successful load.
     */
    private var isSign = false

    override fun setViewModel(): MemberCenterViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(MemberCenterViewModel::class.java)

    override fun statusTitleBar(): View = findViewById<TitleBar>(R.id.titleBar)

    override fun getLayoutResId(): Int {
        return R.layout.activity_member_sign
    }

    override fun initViewModel() {

        viewModel.signDateLiveData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.data?.also { data ->
                    findViewById<TextView>(R.id.tv_sign_score).text = data.score.toString()
                    isSign = data.is_sign
                    // Besides setting the label, this reveals the sign button, which therefore
                    // stays hidden until the first successful load.
                    findViewById<TextView>(R.id.tv_sign_state).text =if (data.is_sign) getString(R.string.member_sign_in) else getString(R.string.member_sign_fc)
                    findViewById<TextView>(R.id.tv_sign_state).visibility = View.VISIBLE
                    // Each log entry only carries a day. Year and month are taken from the view
                    // model's current calendar, so they follow whatever month is displayed when
                    // the response arrives.
                    data.sign_log.forEach { log ->
                        findViewById<CalendarView>(R.id.calendarCenter).addSchemeDate(Calendar().apply {
                            year = viewModel.calendar[java.util.Calendar.YEAR]
                            // java.util.Calendar months are zero-based while the calendar view's
                            // Calendar is one-based. For example, MONTH 2 becomes month 3, which
                            // is March.
                            month = viewModel.calendar[java.util.Calendar.MONTH] + 1
                            // The date string must parse as a plain integer day of the month, or
                            // toInt throws.
                            day = log.date.toInt()
                            scheme = log.date
                        })
                    }
                    findViewById<TextView>(R.id.tvCalenderDate).text = viewModel.getUICalendarStr()
                }
            }
        }

        viewModel.signLiveData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
               // A null data payload skips the event, the popup and the refresh, even though the
               // status is SUCCESS.
               it.response?.data?.also { result ->
                   RxBus.post(MemberStatusChangeEvent())
                   // The reward is shown with a leading plus sign. For example, a reward of 5
                   // displays as "+5".
                   signPopup = SignPopup(this, "+${result.reward}")
                   signPopup?.showPopupWindow()
                   // Reloading the month brings back a fresh is_sign, so a second tap falls into
                   // the already-signed branch.
                   initData()
               }
            }
        }
    }

    override fun initUI() {

        findViewById<CalendarView>(R.id.calendarCenter).apply {
            setMonthView(SimpleMonthView::class.java)
            setOnCalendarInterceptListener(object : CalendarView.OnCalendarInterceptListener {
                // Returning true marks every date as intercepted. Taps go to the empty click
                // callback below, so days can't be selected and the view is display-only.
                override fun onCalendarIntercept(calendar: Calendar?): Boolean {
                    return true
                }

                override fun onCalendarInterceptClick(calendar: Calendar?, isClick: Boolean) {
                }
            })
        }

        findViewById<ImageView>(R.id.ivCenterCalendarPrevious).setOnClickListener {
            // The view model's calendar is shifted first, so the label and the reloaded sign data
            // both use the new month. scrollToPre then keeps the calendar view in step with it.
            viewModel.calendar.add(java.util.Calendar.MONTH, -1)
            findViewById<TextView>(R.id.tvCalenderDate).text = viewModel.getUICalendarStr()
            findViewById<CalendarView>(R.id.calendarCenter).scrollToPre()
            viewModel.signInIndex()
        }

        findViewById<ImageView>(R.id.ivCenterCalendarNext).setOnClickListener {
            // Mirror of the previous-month handler, moving one month forward.
            viewModel.calendar.add(java.util.Calendar.MONTH, 1)
            findViewById<TextView>(R.id.tvCalenderDate).text = viewModel.getUICalendarStr()
            findViewById<CalendarView>(R.id.calendarCenter).scrollToNext()
            viewModel.signInIndex()
        }

        findViewById<TextView>(R.id.tv_sign_state).setOnClickListener {
            // isSign only changes when a sign-date response arrives. A tap before the first load
            // therefore attempts doSign, and after signing the button shows a fixed toast instead.
            if (!isSign) {
                viewModel.doSign()
            } else {
                toast("今日已签到")
            }
        }

    }

    override fun initData() {
        viewModel.signInIndex()
    }
}
