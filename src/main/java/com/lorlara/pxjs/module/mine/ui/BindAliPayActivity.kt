/*
 * Collects an account holder name and account number, sends them to bindAliPay, and on success
 * hands the account back to the caller before closing. The caller must start it through bind so
 * the result reaches its onActivityResult under the given request code.
 */
package com.lorlara.pxjs.module.mine.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus.Status
import com.lorlara.lib.widget.ClearEditText
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.mine.vm.BalanceViewModel

class BindAliPayActivity : ViewModelActivity<BalanceViewModel>()  {
    override fun setViewModel(): BalanceViewModel {
        return ViewModelProvider(
            this, ViewModelProvider.AndroidViewModelFactory(application)
        ).get(BalanceViewModel::class.java)
    }

    companion object {
        fun bind(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, BindAliPayActivity::class.java), requestCode)
        }
    }

    override fun statusTitleBar(): View {
        return findViewById<TitleBar>(R.id.titleBind)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_bind_ali
    }

    override fun initUI() {
        // The fields are checked in order, and the first empty one shows its own prompt and stops
        // the click. So a form with both fields blank only reports the missing name.
        findViewById<TextView>(R.id.btnBindConfirm).setOnClickListener {
            if (findViewById<ClearEditText>(R.id.etBindName).text.isNullOrEmpty()) {
                toast(getString(R.string.bind_name_input))
                return@setOnClickListener
            }
            if (findViewById<ClearEditText>(R.id.etBindAccount).text.isNullOrEmpty()) {
                toast(getString(R.string.bind_account_input))
                return@setOnClickListener
            }
            getViewModel().bindAliPay(
                findViewById<ClearEditText>(R.id.etBindName).text.toString(),
                findViewById<ClearEditText>(R.id.etBindAccount).text.toString())
        }
    }



    override fun initViewModel() {
        // The account is read from the field when the reply arrives, not when the button was
        // pressed.
        getViewModel().bindAliPayLiveData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == Status.SUCCESS) {
                // The server's message is preferred, with the local bind_success string as
                // fallback when msg is null.
                toast(it.response?.msg ?: getString(R.string.bind_success))
                // The launching intent is reused as the result, carrying the account under the
                // "data" key with RESULT_OK.
                intent.putExtra("data", findViewById<ClearEditText>(R.id.etBindAccount).text?.toString())
                setResult(RESULT_OK, intent)
                finish()
            }
        })

    }

}
