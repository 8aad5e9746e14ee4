/*
 * Hosts the member payment flow in one container. The start method packs the product entity, the
 * invite code and an is_virtual flag into the intent. initUI moves the first two into the shared
 * view model and shows a MemberPayFragment built with the flag. When fragmentChangeLiveData emits
 * true, the container switches to the success fragment. Back then returns to MainActivity instead
 * of this screen.
 */
package com.lorlara.pxjs.module.member.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.ui.MainActivity
import com.lorlara.pxjs.module.member.entity.MemberProductUIEntity
import com.lorlara.pxjs.module.member.vm.MemberCardViewModel

class MemberPayActivity : ViewModelActivity<MemberCardViewModel>() {


    companion object {
        private const val PRODUCT = "product"
        private const val INVITED_CODE = "invited"

        /**
         * The entity travels as a Serializable extra, and initUI casts it back with a non-null
         * cast.
         */
        fun start(activity: Activity, uiEntity: MemberProductUIEntity, inviteCode: String, is_virtual: Int) {
            val intent = Intent(activity, MemberPayActivity::class.java)
                .putExtra(PRODUCT, uiEntity).putExtra("is_virtual", is_virtual)
                .putExtra(INVITED_CODE, inviteCode)
            activity.startActivity(intent)
        }
    }

    /**
     * One lazily created instance is reused, so the isAdded check in showFragment stops it from
     * being added twice.
     */
    private val paySuccessFragment by lazy { MemberPaySuccessFragment() }

    override fun setViewModel() = ViewModelProvider(
        this, ViewModelProvider.AndroidViewModelFactory(application)
    ).get(MemberCardViewModel::class.java)

    override fun statusTitleBar(): View? {
        return findViewById<TitleBar>(R.id.titleMemberPay)
    }

    override fun getLayoutResId() = R.layout.activity_member_pay

    override fun initUI() {
        // If the product extra is missing, this cast throws.
        viewModel.productUIEntity =
            intent.getSerializableExtra(PRODUCT) as MemberProductUIEntity

        viewModel.inviteCode = intent.getStringExtra(INVITED_CODE)
        // When the extra is absent, the flag defaults to 0.
        val is_virtual = intent.getIntExtra("is_virtual", 0)
        showFragment(MemberPayFragment.newInstance(is_virtual))
    }

    override fun initViewModel() {
        viewModel.fragmentChangeLiveData.observe(this) {
            if (it) {
                showFragment(paySuccessFragment)
            }
        }
    }

    override fun onBackPressed() {
        // Two or more fragments means the success fragment has been added. CLEAR_TOP with
        // SINGLE_TOP then finishes the activities above an existing MainActivity and brings it
        // forward.
        if (supportFragmentManager.fragments.size > 1) {
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Every fragment is hidden, and the target is added only on first use and then shown.
     * Switching back and forth therefore keeps earlier fragments alive instead of replacing them.
     */
    private fun showFragment(fragment: Fragment) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        supportFragmentManager.fragments.forEach {
            fragmentTransaction.hide(it)
        }
        if (!fragment.isAdded) {
            fragmentTransaction.add(R.id.containerMember, fragment)
                .setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
        }
        fragmentTransaction.show(fragment).commit()
    }
}
