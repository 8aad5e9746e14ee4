/*
 * Success page shown after registration; its confirm button sets the page index of the
 * activity-scoped LoginViewModel to HOME, leaving the hosting activity to act on that change.
 */
package com.lorlara.pxjs.module.login.ui

import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.base.ViewModelFragment
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.login.vm.LoginViewModel

class RegisterSuccessFragment : ViewModelFragment<LoginViewModel>() {
    override fun getLayoutResId(): Int =
            R.layout.fragment_register_success

    /**
     * Fetched from the activity's store so it is the same instance the other login pages write to.
     */
    override fun setViewModel(): LoginViewModel {
        return ViewModelProvider(
            requireActivity(),
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        ).get(LoginViewModel::class.java)
    }

    override fun initUI() {
        requireView().findViewById<TextView>(R.id.btnConfirm)
            .setOnClickListener {
                viewModel.pageIndexLiveData.value = LoginActivity.Index.HOME
            }
    }
}
