/*
 * Lets the user enter an invite code and bind it, or skip that step. Either a successful bind or a
 * skip moves the login flow to the register page. The flow moves by writing to pageIndexLiveData
 * on a LoginViewModel scoped to the host activity.
 */
package com.lorlara.pxjs.module.login.ui

import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.base.ViewModelFragment
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.widget.ClearEditText
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.login.vm.LoginViewModel

class InviteFragment : ViewModelFragment<LoginViewModel>() {

    override fun setViewModel(): LoginViewModel {
        // Scoping to requireActivity() rather than this fragment gives every login fragment here
        // the same LoginViewModel instance and the same page index.
        return ViewModelProvider(requireActivity(), ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)).get(LoginViewModel::class.java)
    }

    override fun getLayoutResId(): Int = R.layout.fragment_invite

    override fun initUI() {
        // The token and the typed code are read at click time, and an empty code is sent as it is.
        requireView().findViewById<TextView>(R.id.btnConfirm).setOnClickListener {
            // Subscribe only if the returned LiveData has no observer yet
            viewModel.bindInvite(AccountManager.getToken(), requireView().findViewById<ClearEditText>(R.id.etInviteCode).text.toString())
                .takeIf { !it.hasObservers() }
                ?.observe(viewLifecycleOwner, Observer {
                    handlerResponseStatus(it.status, it.statusTip)
                    // Only SUCCESS moves the flow on. Other statuses are left to
                    // handlerResponseStatus, and the user stays on this page.
                    when(it.status) {
                        HttpResponseStatus.Status.SUCCESS -> viewModel.pageIndexLiveData.value = LoginActivity.Index.REGISTER
                        else -> {}
                    }
                })
        }
        // Skipping goes to the same REGISTER page without any bind call.
        requireView().findViewById<TextView>(R.id.btnSkip).setOnClickListener {
            viewModel.pageIndexLiveData.value = LoginActivity.Index.REGISTER
        }
    }
}
