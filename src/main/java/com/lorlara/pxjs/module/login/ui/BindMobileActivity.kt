/*
 * Runs a two-step phone binding flow that is started either to bind a mobile right after login
 * (type 0, with a token and user id) or to change the current mobile (type 1). It reports
 * RESULT_OK to the caller when it succeeds. The view model is scoped to the activity, so both
 * fragments share it, and initViewModel copies the intent extras into it. When pageLiveData emits
 * true, the code-entry fragment replaces the mobile-entry fragment. A successful bind or change
 * response shows a toast, sets the result and finishes the activity.
 */
package com.lorlara.pxjs.module.login.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.login.vm.BindMobileViewModel

class BindMobileActivity : ViewModelActivity<BindMobileViewModel>() {

    companion object {
        private const val TYPE = "type"
        private const val TOKEN = "token"
        private const val USER_ID = "userId"

        /**
         * Bind mode stores type 0 with the token and user id, which initViewModel reads back, and
         * the caller gets RESULT_OK on requestCode once binding succeeds.
         */
        fun loginBind(activity: Activity, token: String, userId: Long, requestCode: Int) {
            val intent = Intent(activity, BindMobileActivity::class.java)
                .putExtra(TYPE, 0)
                .putExtra(TOKEN, token)
                .putExtra(USER_ID, userId)
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * Change mode passes only type 1, so token and userId in the view model stay unset.
         */
        fun changeMobile(activity: Activity, requestCode: Int) {
            val intent = Intent(activity, BindMobileActivity::class.java)
                .putExtra(TYPE, 1)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * The fragment is created lazily once per activity, so showFragment checks isAdded on the same
     * instance each time.
     */
    private val mobileFragment: BindMobileFragment by lazy { BindMobileFragment() }
    private val codeFragment: BindMobileCodeFragment by lazy { BindMobileCodeFragment() }

    override fun getLayoutResId(): Int =
            R.layout.activity_login

    /**
     * Both fragments ask requireActivity() for the same view model class, so they receive this
     * instance and share its type, mobile and live data.
     */
    override fun setViewModel(): BindMobileViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        )[BindMobileViewModel::class.java]
    }

    override fun statusTitleBar(): View {
        return findViewById(R.id.loginTitle)
    }

    override fun initUI() {
        findViewById<TitleBar>(R.id.loginTitle)
            .showLeft(true)
            .setLeftIcon(R.drawable.ic_arrow_left_black)
            .setTitleTextContent(
                getString(
                    if (viewModel.type == 0) R.string.bind_mobile
                    else R.string.change_mobile
                )
            )
        showFragment(mobileFragment)
    }

    override fun initViewModel() {
        // A missing extra falls back to 0, which means bind mode.
        viewModel.type = intent.getIntExtra(TYPE, 0)
        if (viewModel.type == 0) {
            viewModel.token = intent.getStringExtra(TOKEN)
            viewModel.userId = intent.getLongExtra(USER_ID, 0L)
        }
        // Only true moves forward; Back returns through the fragment back stack.
        viewModel.pageLiveData.observe(this) { next ->
            if (next) showFragment(codeFragment, true)
        }
        viewModel.bindMobileLiveData.observe(this) { response ->
            handlerResponseStatus(response.status, response.statusTip)
            // handlerResponseStatus runs for every status, but only SUCCESS closes the screen,
            // with a fixed message when the body has no msg.
            if (response.status == HttpResponseStatus.Status.SUCCESS) {
                toast(response.response?.msg ?: "绑定成功")
                setResult(RESULT_OK)
                finish()
            }
        }
        viewModel.changeMobileLiveData.observe(this) { response ->
            handlerResponseStatus(response.status, response.statusTip)
            if (response.status == HttpResponseStatus.Status.SUCCESS) {
                toast(response.response?.msg ?: "更换成功")
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    private fun showFragment(fragment: Fragment, addToBackStack: Boolean = false) {
        supportFragmentManager.beginTransaction().apply {
            // Every attached fragment is hidden, including the target, and show(fragment) later in
            // the same transaction makes it visible again.
            supportFragmentManager.fragments.forEach { hide(it) }
            if (!fragment.isAdded) {
                add(R.id.loginContainer, fragment)
                setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
            }
            // Only the step to the code fragment is recorded, so Back pops it and shows the mobile
            // fragment again.
            if (addToBackStack) addToBackStack(null)
        }.show(fragment).commit()
    }
}
