/*
 * Asks MemberCardViewModel for the member's income once, when data loading starts. It then shows
 * the total and two further amounts in three TextViews, each formatted with a money symbol through
 * SpanUtil.
 */
package com.lorlara.pxjs.module.member.ui

import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.vm.MemberCardViewModel
import kotlinx.android.synthetic.main.activity_member_total_income.*

class TotalIncomeActivity : ViewModelActivity<MemberCardViewModel>() {
    override fun setViewModel(): MemberCardViewModel =
        ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        )[MemberCardViewModel::class.java]

    override fun statusTitleBar(): View? = titleTotalIncome

    override fun getLayoutResId(): Int = R.layout.activity_member_total_income

    override fun initViewModel() {
        viewModel.totalIncomeLiveData.observe(this, { response ->
            handlerResponseStatus(response.status, response.statusTip)
            if (response.status == HttpResponseStatus.Status.SUCCESS) {
                // If the response or its data is null, the labels keep their previous text.
                response.response?.data?.let {
                    tvTotalIncome.text = SpanUtil.setMoneySymbol(it.total)
                    // total is passed as it is, while withdraw and willGain are converted with
                    // toString before formatting.
                    tvIncomeCanWithdraw.text = SpanUtil.setMoneySymbol(it.withdraw.toString())
                    tvIncomeNotWithdraw.text = SpanUtil.setMoneySymbol(it.willGain.toString())
                }
            }
        })
    }

    override fun initData() {
        viewModel.totalIncome()
    }
}
