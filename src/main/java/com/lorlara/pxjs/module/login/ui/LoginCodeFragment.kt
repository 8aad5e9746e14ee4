/*
 * Drives login by SMS code. The user must tick the agreement box and type an 11-character number
 * before requesting a code. The box starts from agreeToPrivacyLiveData and page changes go through
 * pageIndexLiveData, both on the activity-scoped LoginViewModel. A number equal to mobile2GetCode
 * skips the request and jumps to the captcha page. Third-party login and the rule and policy links
 * are also offered here.
 */
package com.lorlara.pxjs.module.login.ui

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.base.ViewModelFragment
import com.lorlara.lib.widget.ClearEditText
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.ui.WelfareActivity
import com.lorlara.pxjs.module.login.vm.LoginViewModel
import com.lorlara.pxjs.utils.ThirdLoginUtils

class LoginCodeFragment : ViewModelFragment<LoginViewModel>() {

    override fun getLayoutResId(): Int = R.layout.fragment_login_code

    override fun setViewModel(): LoginViewModel {
        return ViewModelProvider(requireActivity(), ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)).get(LoginViewModel::class.java)
    }

    override fun initUI() {
        // Stays unchecked if agreeToPrivacyLiveData has never been set; LoginFragment sets it before
        // switching to this page.
        requireView().findViewById<CheckBox>(R.id.ck_agree).isChecked = viewModel.agreeToPrivacyLiveData.value ?: false

        requireView().findViewById<TextView>(R.id.btnSendCode).setOnClickListener {
            if (requireView().findViewById<CheckBox>(R.id.ck_agree).isChecked) {
                val mobile = requireView().findViewById<ClearEditText>(R.id.etAccount).text.toString()
                // When the typed number equals the view model's mobile2GetCode, no new request is
                // made and the flow goes straight to CAPTCHA. Any other number triggers sendCode.
                if (mobile == viewModel.mobile2GetCode) {
                    viewModel.pageIndexLiveData.value = LoginActivity.Index.CAPTCHA
                } else {
                    // Subscribe only if the returned LiveData has no observer yet
                    viewModel.sendCode(mobile)
                        .takeIf { !it.hasObservers() }
                        ?.observe(viewLifecycleOwner, Observer {
                            // This observer only reports the status; it does not change
                            // pageIndexLiveData itself.
                            handlerResponseStatus(it.status, it.statusTip)
                        })
                }
            } else {
                toast("请阅读并勾选下方使用协议")
            }
        }

        requireView().findViewById<TextView>(R.id.tvThirdLogin).setOnClickListener {
            // Unlike on LoginFragment, third-party login here requires the agreement box to be
            // ticked.
            if (requireView().findViewById<CheckBox>(R.id.ck_agree).isChecked) {
                ThirdLoginUtils.wxLogin(requireContext())
            } else {
                toast("请勾选我已同意")
            }
        }

        requireView().findViewById<ClearEditText>(R.id.etAccount).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The button is enabled only at exactly 11 characters. For example, 10 or 12
                // characters, or an empty field, disable it. The isEmpty check runs first, so s!!
                // cannot throw on null. Length counts characters, not digits.
                requireView().findViewById<TextView>(R.id.btnSendCode)?.isEnabled = !TextUtils.isEmpty(s) && s!!.length == 11
            }
        })
        requireView().findViewById<TextView>(R.id.tvRule).setOnClickListener {
            // Passes the tapped view's displayed text to WelfareActivity along with the activity.
            WelfareActivity.agreement(requireActivity(), requireView().findViewById<TextView>(R.id.tvRule).text.toString())
        }

        requireView().findViewById<TextView>(R.id.tvPolicy).setOnClickListener {
            // Same pattern as the rule link, using the policy view's displayed text.
            WelfareActivity.policy(requireActivity(), requireView().findViewById<TextView>(R.id.tvPolicy).text.toString())
        }
    }
}
