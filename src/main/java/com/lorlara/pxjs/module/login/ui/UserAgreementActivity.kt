/*
 * Screen that shows the user agreement text loaded through LoginViewModel. Opened with type 0 for
 * a result from a fragment, it shows a confirm button that returns RESULT_OK with AGREE set to
 * true; opened with type 1 it only displays the text. A failed load closes the screen.
 */
package com.lorlara.pxjs.module.login.ui

import android.app.Activity
import android.content.Intent
import android.text.Html
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.login.vm.LoginViewModel

class UserAgreementActivity : ViewModelActivity<LoginViewModel>() {

    companion object {
        private const val TYPE = "type"

        /**
         * Type 0 keeps the confirm button; the caller gets the answer in onActivityResult under
         * requestCode.
         */
        fun startForResult(fragment: Fragment, requestCode: Int) {
            fragment.startActivityForResult(
                Intent(fragment.activity, UserAgreementActivity::class.java).putExtra(TYPE, 0),
                requestCode
            )
        }

        fun normal(activity: Activity) {
            activity.startActivity(
                Intent(activity, UserAgreementActivity::class.java).putExtra(TYPE, 1)
            )
        }
    }

    override fun getLayoutResId(): Int =
            R.layout.activity_agreement

    override fun setViewModel(): LoginViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        ).get(LoginViewModel::class.java)
    }

    override fun statusTitleBar(): View? {
        return findViewById<TitleBar>(R.id.titleAgreement)
    }

    override fun initUI() {
        findViewById<TextView>(R.id.btnConfirm).setOnClickListener {
            // The launching intent itself is reused as the result, with AGREE added to its extras.
            intent.putExtra(AGREE, true)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        // A missing extra reads as 0, so the button is hidden only for the type set by normal.
        if (intent.getIntExtra(TYPE, 0) == 1) {
            findViewById<TextView>(R.id.btnConfirm).visibility = View.GONE
        }
    }

    /**
     * When the returned live data already has observers, takeIf yields null and the whole observe
     * call is skipped.
     */
    override fun initData() {
        // Only subscribe once to the shared live data
        viewModel.userAgreement().takeIf { !it.hasObservers() }?.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    findViewById<TextView>(R.id.tvAgreement).text =
                        Html.fromHtml(it.response?.data?.content)
                }
                HttpResponseStatus.Status.FAILURE -> {
                    finish()
                }
                else -> {

                }
            }
        })
    }
}
