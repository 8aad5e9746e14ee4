/*
 * Runs the code-entry step of login. It shows the masked target number and labels the confirm
 * button register or login from mobileIsNewUser, both read from the activity-scoped
 * LoginViewModel. Confirming needs the agreement box ticked and passes the typed code plus the
 * JPush registration ID to login. Resend reuses the stored number, and countDownLiveData drives
 * the resend control's text and enabled state. Returning from the agreement screen with AGREE set
 * ticks the box.
 */
package com.lorlara.pxjs.module.login.ui

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import cn.jpush.android.api.JPushInterface
import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.base.ViewModelFragment
import com.lorlara.lib.widget.ClearEditText
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.login.vm.LoginViewModel
import com.lorlara.pxjs.utils.TextWatcherWrapper
import java.util.Locale

/**
 * 验证码
 */
class CaptchaFragment : ViewModelFragment<LoginViewModel>() {

    override fun setViewModel(): LoginViewModel {
        return ViewModelProvider(
            requireActivity(),
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        ).get(LoginViewModel::class.java)
    }

    override fun getLayoutResId(): Int = R.layout.fragment_captcha
    /**
     * Request code passed to UserAgreementActivity and matched again in onActivityResult.
     */
    private val requestAgreement = 10001

    override fun initUI() {
        // hideMiddleMobile returns an empty string for a missing or short number, so the message
        // is formatted with nothing in its place.
        requireView().findViewById<TextView>(R.id.tvSendMobile).text =
            String.format(getString(R.string.send_to_user), hideMiddleMobile(viewModel.mobile2GetCode))
        requireView().findViewById<TextView>(R.id.btnConfirm).text =
            getString(if (viewModel.mobileIsNewUser) R.string.register else R.string.login)
        requireView().findViewById<TextView>(R.id.tvAgreement).setOnClickListener {
            UserAgreementActivity.startForResult(
                this@CaptchaFragment,
                requestAgreement
            )
        }
        requireView().findViewById<ClearEditText>(R.id.etCaptcha).addTextChangedListener(
            TextWatcherWrapper { s ->
                requireView().findViewById<TextView>(R.id.btnConfirm).isEnabled =
                    !TextUtils.isEmpty(s) && s!!.length >= 4
            }
        )
        // Either ticking or unticking the box turns on JPush debug mode and initializes JPush with
        // the activity.
        requireView().findViewById<CheckBox>(R.id.cbLogin).setOnCheckedChangeListener { _, _ ->
            JPushInterface.setDebugMode(true)
            JPushInterface.init(requireActivity())
        }
        requireView().findViewById<CheckBox>(R.id.cbLogin).setOnCheckedChangeListener { _, _ ->
            JPushInterface.setDebugMode(true)
            JPushInterface.init(requireActivity())
        }
        requireView().findViewById<TextView>(R.id.btnConfirm).setOnClickListener {
            val isChecked: Boolean = requireView().findViewById<CheckBox>(R.id.cbLogin).isChecked
            // Nothing is sent until the agreement is accepted; the toast explains why.
            if (!isChecked) {
                toast(getString(R.string.please_agree_agreement))
                return@setOnClickListener
            }
            viewModel.login(
                requireView().findViewById<ClearEditText>(R.id.etCaptcha).text.toString(),
                JPushInterface.getRegistrationID(requireActivity())//极光id
            ).run {
                // When login hands back a LiveData that already has an observer, no second one is
                // added, so repeated taps do not handle each status more than once.
                if (!hasObservers()) {
                    this.observe(viewLifecycleOwner, {
                        handlerResponseStatus(it.status, it.statusTip)
                    })
                }
            }
        }

        requireView().findViewById<TextView>(R.id.tvSendCode).setOnClickListener {
            // Resend uses the number stored in the view model, not any text field on this page,
            // and guards its observer the same way as login.
            viewModel.sendCode(viewModel.mobile2GetCode).run {
                if (!hasObservers()) {
                    this.observe(viewLifecycleOwner, {
                        handlerResponseStatus(it.status, it.statusTip)
                    })
                }
            }
        }
    }

    override fun initViewModel() {
        viewModel.countDownLiveData.observe(viewLifecycleOwner, {
            // For example, a value of 30 shows second_resend formatted with 30 and keeps resend
            // disabled. A value of zero or below restores the resend text and enables it.
            if (it > 0) {
                requireView().findViewById<TextView>(R.id.tvSendCode).text =
                    String.format(Locale.getDefault(), getString(R.string.second_resend), it)
                requireView().findViewById<TextView>(R.id.tvSendCode).isEnabled = false
            } else {
                requireView().findViewById<TextView>(R.id.tvSendCode).text = getString(R.string.resend)
                requireView().findViewById<TextView>(R.id.tvSendCode).isEnabled = true
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Confirming the agreement ticks the box, as on the bind-mobile code page.
        if (requestCode == requestAgreement && resultCode == Activity.RESULT_OK && data?.getBooleanExtra(AGREE, false) == true) {
            // A cancelled result or a missing AGREE extra leaves the box unchanged. Setting it
            // from code still fires the checked-change listener when the state changes, so JPush
            // is initialized here as well.
            requireView().findViewById<CheckBox>(R.id.cbLogin).isChecked = true
        }
    }

    private fun hideMiddleMobile(mobile: String?): String {
        // Null, empty or shorter than 11 gives "". Otherwise characters 3 to 6 are replaced, so
        // 13812345678 becomes 138****5678.
        return if (TextUtils.isEmpty(mobile) || mobile!!.length < 11) {
            ""
        } else {
            return mobile.replaceRange(3, 7, "****")
        }
    }

}
