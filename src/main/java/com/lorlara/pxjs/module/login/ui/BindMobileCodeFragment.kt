/*
 * Handles the second step of the flow: it shows the masked number the code was sent to, takes the
 * captcha and submits it. The captcha goes to bindMobile or changeMobile depending on the shared
 * view model's type. Because the view model comes from the host activity, mobile2GetCode and type
 * are the values set by the earlier step, and the activity observes the submit results. The
 * confirm button is enabled by captcha length and refuses to submit until the agreement box is
 * ticked, which the agreement screen can also do through onActivityResult.
 */
package com.lorlara.pxjs.module.login.ui

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.base.ViewModelFragment
import com.lorlara.lib.widget.ClearEditText
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.login.vm.BindMobileViewModel
import com.lorlara.pxjs.utils.TextWatcherWrapper
import java.util.Locale

class BindMobileCodeFragment : ViewModelFragment<BindMobileViewModel>() {

    /**
     * This request code is matched in onActivityResult.
     */
    private val requestAgreement = 10001

    override fun setViewModel(): BindMobileViewModel {
        return ViewModelProvider(
            requireActivity(),
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        )[BindMobileViewModel::class.java]
    }

    override fun getLayoutResId(): Int =
            R.layout.fragment_captcha

    override fun initUI() {
        requireView().findViewById<TextView>(R.id.tvSendMobile)
            .text = String.format(
            getString(R.string.send_to_user),
            hideMiddleMobile(viewModel.mobile2GetCode)
        )

        requireView().findViewById<TextView>(R.id.btnConfirm).text = getString(R.string.confirm)

        requireView().findViewById<TextView>(R.id.tvAgreement).setOnClickListener {
            UserAgreementActivity.startForResult(this, requestAgreement)
        }

        requireView().findViewById<ClearEditText>(R.id.etCaptcha)
            .addTextChangedListener(
                TextWatcherWrapper { text ->
                    requireView().findViewById<TextView>(R.id.btnConfirm).isEnabled =
                        !TextUtils.isEmpty(text) && (text?.length ?: 0) >= 4
                }
            )

        requireView().findViewById<TextView>(R.id.btnConfirm).setOnClickListener {
            // The agreement box is checked before any request is made; if it is unticked, only a
            // toast appears.
            if (!requireView().findViewById<CheckBox>(R.id.cbLogin).isChecked) {
                toast(getString(R.string.please_agree_agreement))
                return@setOnClickListener
            }
            // The same captcha text is used in both modes, and the activity's observers finish the
            // activity when either call succeeds.
            if (viewModel.type == 0) {
                viewModel.bindMobile(
                    requireView().findViewById<ClearEditText>(R.id.etCaptcha).text.toString()
                )
            } else {
                viewModel.changeMobile(
                    requireView().findViewById<ClearEditText>(R.id.etCaptcha).text.toString()
                )
            }
        }

        requireView().findViewById<TextView>(R.id.tvSendCode).setOnClickListener {
            // The code is resent to the same number the first step stored.
            viewModel.sendCode(viewModel.mobile2GetCode, true)
        }
    }

    override fun initViewModel() {
        // This observer only reports the status, and viewLifecycleOwner stops delivery once the
        // view is destroyed.
        viewModel.sendCodeLiveData.observe(viewLifecycleOwner) { response ->
            handlerResponseStatus(response.status, response.statusTip)
        }
        viewModel.countDownLiveData.observe(viewLifecycleOwner) {
            viewModel.countDownLiveData.observe(viewLifecycleOwner) { countdown ->
                if (countdown > 0) {
                    requireView().findViewById<TextView>(R.id.tvSendCode).text =
                        String.format(
                            Locale.getDefault(),
                            getString(R.string.second_resend),
                            countdown
                        )
                    requireView().findViewById<TextView>(R.id.tvSendCode).isEnabled = false
                } else {
                    requireView().findViewById<TextView>(R.id.tvSendCode).text =
                        getString(R.string.resend)
                    requireView().findViewById<TextView>(R.id.tvSendCode).isEnabled = true
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The box is ticked only if the agreement screen returned RESULT_OK with "agree" set to
        // true; any other result leaves it unchanged.
        if (requestCode == requestAgreement && resultCode == Activity.RESULT_OK && data?.getBooleanExtra("agree", false) == true) {
            requireView().findViewById<CheckBox>(R.id.cbLogin).isChecked = true
        }
    }

    private fun hideMiddleMobile(mobile: String?): String {
        // Null, empty or shorter-than-11 input gives "", and otherwise indices 3 to 6 become
        // "****", so "12345678901" becomes "123****8901" and any characters after the eleventh are
        // kept.
        return if (TextUtils.isEmpty(mobile) || (mobile?.length ?: 0) < 11) "" else mobile!!.replaceRange(
            3,
            7,
            "****"
        )
    }
}
