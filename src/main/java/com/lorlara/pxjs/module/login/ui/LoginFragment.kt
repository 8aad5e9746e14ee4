/*
 * Main login entry page: it shows a privacy dialog on setup and offers phone login, code login,
 * third-party login and links to the rule and policy texts. Navigation writes LoginActivity.Index
 * values into pageIndexLiveData on the activity-scoped LoginViewModel. Phone login is blocked
 * until the agreement box is ticked. Code login always proceeds, but it clears the box and stores
 * that unticked state in agreeToPrivacyLiveData for the next page to read.
 */
package com.lorlara.pxjs.module.login.ui

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.base.ViewModelFragment
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.ui.WelfareActivity
import com.lorlara.pxjs.module.login.vm.LoginViewModel
import com.lorlara.pxjs.utils.ThirdLoginUtils
import com.lorlara.pxjs.widget.DialogPrivacy

class LoginFragment: ViewModelFragment<LoginViewModel>() {

    /**
     * Created on first access, which happens in initUI, so requireContext() is valid by then;
     * later calls to initUI reuse the same instance.
     */
    val dialog by lazy {
        DialogPrivacy(requireContext())
    }

    override fun getLayoutResId(): Int = R.layout.fragment_login

    override fun setViewModel(): LoginViewModel {
        return ViewModelProvider(requireActivity(), ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)).get(LoginViewModel::class.java)
    }

    override fun initUI() {
        // Shown each time initUI runs. Any click reported through its listener just dismisses it.
        dialog.show()
        dialog.setDialogClickListener(object : DialogPrivacy.OnDialogClickListener {
            override fun onDialogClickListener(v: View) {
                dialog.dismiss()
            }
        })

        requireView().findViewById<TextView>(R.id.btnPhoneLogin).setOnClickListener {
            if (requireView().findViewById<CheckBox>(R.id.ck_agree).isChecked) {
                viewModel.pageIndexLiveData.value = LoginActivity.Index.LOGIN_PHONE
            } else {
                toast("请阅读并勾选下方使用协议")
            }
        }

        requireView().findViewById<TextView>(R.id.tvCodeLogin).setOnClickListener {
            // Clearing the box first means agreeToPrivacyLiveData is always stored as false here,
            // so LoginCodeFragment opens with its box unticked.
            requireView().findViewById<CheckBox>(R.id.ck_agree).isChecked = false
            viewModel.agreeToPrivacyLiveData.value = requireView().findViewById<CheckBox>(R.id.ck_agree).isChecked
            viewModel.pageIndexLiveData.value = LoginActivity.Index.LOGIN_CODE
        }

        requireView().findViewById<TextView>(R.id.tvThirdLogin).setOnClickListener {
            // Not gated on the agreement box, unlike the phone login button.
            ThirdLoginUtils.wxLogin(requireContext())
        }

        requireView().findViewById<TextView>(R.id.tvRule).setOnClickListener {
            WelfareActivity.agreement(requireActivity(), requireView().findViewById<TextView>(R.id.tvRule).text.toString())
        }

        requireView().findViewById<TextView>(R.id.tvPolicy).setOnClickListener {
            WelfareActivity.policy(requireActivity(), requireView().findViewById<TextView>(R.id.tvPolicy).text.toString())
        }

    }
}
