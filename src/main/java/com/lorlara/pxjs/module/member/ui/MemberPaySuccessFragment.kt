/*
 * Shows the payment success screen, and its back-home button delegates to the host activity's
 * onBackPressed, which in MemberPayActivity returns to MainActivity.
 */
package com.lorlara.pxjs.module.member.ui

import android.widget.TextView
import com.lorlara.lib.base.BaseFragment
import com.lorlara.pxjs.R

class MemberPaySuccessFragment : BaseFragment() {

    override fun getLayoutResId() = R.layout.fragment_member_success

    override fun initUI() {
        view!!.findViewById<TextView>(R.id.tvMemberBackHome).setOnClickListener {
            activity?.onBackPressed()
        }
    }
}
