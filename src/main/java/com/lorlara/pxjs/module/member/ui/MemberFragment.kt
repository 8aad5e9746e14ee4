/*
 * Acts as a container that asks MemberCardViewModel whether the user is a member. It then shows
 * either a detail child or a product child in R.id.containerMember. The ViewModel is scoped to the
 * host activity. Account, member-status and balance change events only set the refresh flag. The
 * fetch itself runs later, on the next resume or when the fragment becomes visible again.
 */
package com.lorlara.pxjs.module.member.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.base.ViewModelFragment
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.member.vm.MemberCardViewModel

class MemberFragment : ViewModelFragment<MemberCardViewModel>() {

    /**
     * Set by the change subscriptions and cleared when the deferred reload runs.
     */
    private var refresh = false

    private val layoutResId: Int = R.layout.fragment_member
    private val memberDetailFragment: MemberDetailFragment by lazy { MemberDetailFragment() }
    private val memberProductFragment: MemberProductFragment by lazy { MemberProductFragment() }

    override fun setViewModel(): MemberCardViewModel {
        val factory = ViewModelProvider.AndroidViewModelFactory(
            BaseApplication.INSTANCE
        )
        // Scoped to requireActivity(), so other fragments of the same activity get the same
        // instance.
        return ViewModelProvider(requireActivity(), factory).get(MemberCardViewModel::class.java)
    }

    override fun getLayoutResId(): Int {
        return layoutResId
    }

    override fun initViewModel() {
        viewModel.memberNewLiveData.observe(viewLifecycleOwner, {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // is_member true shows the detail fragment, false the product fragment.
                it.response?.data?.let { data ->
                    showFragment(if (data.is_member) memberDetailFragment else memberProductFragment)
                }

            }
        })
        viewModel.accountChangeSubscribe().observe(viewLifecycleOwner) {
            refresh = true
        }
        viewModel.memberStatusChangeSubscribe().observe(viewLifecycleOwner) {
            refresh = true
        }
        viewModel.balanceChangeSubscribe().observe(viewLifecycleOwner) {
            refresh = true
        }
    }

    override fun initData() {
        viewModel.memberNew()
    }

    override fun onResume() {
        super.onResume()
        if (refresh) {
            refresh = false
            initData()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hide and show transactions do not bring a new onResume, so becoming visible also
        // triggers the pending reload.
        if (!hidden && refresh) {
            initData()
            refresh = false
        }
    }

    /**
     * Hides every child, adds the target only the first time and then shows it, so both children
     * keep their instances when switching. For example, is_member false adds the product fragment;
     * a later true adds the detail fragment and hides the product one.
     */
    private fun showFragment(fragment: Fragment) {
        val transaction = childFragmentManager.beginTransaction()
        childFragmentManager.fragments.forEach {
            transaction.hide(it)
        }
        if (!fragment.isAdded) {
            transaction.add(R.id.containerMember, fragment)
                .setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
        }
        transaction.show(fragment).commit()

    }
}
