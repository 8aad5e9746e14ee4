/*
 * Collects a mobile number and requests a verification code for it, then signals the next page by
 * setting pageLiveData to true. The send button is enabled only for an 11-character entry. A
 * number that already has a code skips a new request. The view model is scoped to the activity, so
 * pageLiveData and mobile2GetCode are shared with any other fragment of that activity using
 * BindMobileViewModel.
 */
package com.lorlara.pxjs.module.login.ui

import android.text.TextUtils
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.base.ViewModelFragment
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.widget.ClearEditText
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.login.vm.BindMobileViewModel
import com.lorlara.pxjs.utils.TextWatcherWrapper

/**
 * 绑定手机
 */
class BindMobileFragment : ViewModelFragment<BindMobileViewModel>() {

    override fun setViewModel(): BindMobileViewModel {
        return ViewModelProvider(
            requireActivity(),
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        ).get(BindMobileViewModel::class.java)
    }

    override fun getLayoutResId(): Int = R.layout.fragment_bind_mobile

    override fun initUI() {
        requireView().findViewById<TextView>(R.id.btnSendCode).setOnClickListener {
            val account = requireView().findViewById<ClearEditText>(R.id.etAccount).text.toString()
            // If this number already had a code requested, for example the user came back and left
            // it unchanged, no new code is sent and the page just advances.
            if (TextUtils.equals(account, viewModel.mobile2GetCode)) {
                viewModel.pageLiveData.value = true
            } else {
                viewModel.sendCode(account)
            }
        }
        requireView().findViewById<ClearEditText>(R.id.etAccount).addTextChangedListener(
            TextWatcherWrapper { s ->
                requireView().findViewById<TextView>(R.id.btnSendCode).isEnabled =
                    !TextUtils.isEmpty(s) && s!!.length == 11
            }
        )
    }

    override fun initViewModel() {
        viewModel.sendCodeLiveData.observe(viewLifecycleOwner, {
            handlerResponseStatus(it.status, it.statusTip)
            // A null response or a null or true restart flag compares unequal to false, so the
            // page stays put while the status is still shown.
            if (it.status == HttpResponseStatus.Status.SUCCESS && it.response?.restart == false) {
                viewModel.pageLiveData.value = true
            }
        })
    }

}
