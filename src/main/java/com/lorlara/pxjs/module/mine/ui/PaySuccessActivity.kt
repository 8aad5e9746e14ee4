/*
 * Shows the paid price from the "price" extra, and its confirm button closes the screen. The
 * button also opens the order list first when the "type" extra is 1.
 */
package com.lorlara.pxjs.module.mine.ui

import androidx.lifecycle.ViewModelProvider
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.mine.vm.SettingViewModel
import com.lorlara.pxjs.module.order.ui.OrderListActivity
import kotlinx.android.synthetic.main.activity_pay_success.*

class PaySuccessActivity : ViewModelActivity<SettingViewModel>() {

    override fun setViewModel(): SettingViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(SettingViewModel::class.java)

    private val layoutResId = R.layout.activity_pay_success
    override fun getLayoutResId() = layoutResId
    override fun initUI() {
        val price = intent.getStringExtra("price")
        val type = intent.getIntExtra("type",0)
        tvPrice.text = "￥ $price"
        tvSure.setOnClickListener {
            // "type" defaults to 0 when absent, so only callers that pass 1 reach the order list;
            // the screen finishes either way.
            if (type == 1) {
                OrderListActivity.open(this@PaySuccessActivity,2)
            }
            finish()
        }
    }

    override fun initData() {

    }
}
