/*
 * Runs the login flow as fragments swapped into one container, driven by the values posted to the
 * view model's page index live data. Each index picks a fragment and sets up the shared title bar;
 * HOME leaves the activity, and LOGIN_PHONE runs one-tap operator verification after a phone-state
 * permission check. WeChat login results arrive through view model live data: bound accounts are
 * saved and sent home, while unbound ones go to a bind screen whose OK result also leaves. The
 * intent's type extra, set by the two launchers, decides whether leaving opens MainActivity or
 * posts an account-change event.
 */
package com.lorlara.pxjs.module.login.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lorlara.lib.base.AccountChangeEvent
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.RxBus
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.ui.MainActivity
import com.lorlara.pxjs.module.login.vm.LoginViewModel
import com.raltazo.mvvm.util.LogUtils
import com.mob.MobSDK
import com.mob.secverify.ResultCallback
import com.mob.secverify.SecVerify
import com.mob.secverify.VerifyResultCallback
import cn.jpush.android.api.JPushInterface

class LoginActivity : ViewModelActivity<LoginViewModel>() {

    override fun getLayoutResId(): Int = R.layout.activity_login

    companion object {
        /**
         * When the extra is missing, getIntExtra falls back to TYPE_OPEN, so a plain launch
         * behaves like open2Login.
         */
        private const val TYPE_JUMP: Int = 0
        private const val TYPE: String = "type"
        private const val TYPE_OPEN: Int = 1

        /**
         * After login, or after skipping, MainActivity is started before this screen finishes.
         */
        fun open2Login(activity: Activity) {
            Intent(activity, LoginActivity::class.java)
                .putExtra(TYPE, TYPE_OPEN).also {
                    activity.startActivity(it)
                }
        }

        /**
         * Returns to the caller: skipping just finishes, while a completed login posts
         * AccountChangeEvent first.
         */
        fun jump2Login(activity: Activity) {
            Intent(activity, LoginActivity::class.java)
                .putExtra(TYPE, TYPE_JUMP).also {
                    activity.startActivity(it)
                }
        }
    }

    /**
     * Each fragment is created on first use and then reused, so startFragment always puts the same
     * instance back into the container.
     */
    internal val loginCodeFragment: LoginCodeFragment by lazy { LoginCodeFragment() }
    internal val loginFragment: LoginFragment by lazy { LoginFragment() }
    internal val captchaFragment: CaptchaFragment by lazy { CaptchaFragment() }
    internal val inviteFragment: InviteFragment by lazy { InviteFragment() }
    internal val registerFragment: RegisterSuccessFragment by lazy { RegisterSuccessFragment() }

    /**
     * Updated by startFragment and backFragment to follow the page on screen.
     */
    private var currentFragment: Fragment? = null

    /**
     * backFragment compares back stack depth with these ordinals (LOGIN 0, LOGIN_CODE 1, CAPTCHA
     * 2, INVITE 3, REGISTER 4), so reordering the entries changes which title bar is restored.
     */
    enum class Index {
        LOGIN,
        LOGIN_CODE,
        CAPTCHA,
        INVITE,
        REGISTER,
        HOME,
        LOGIN_PHONE
    }

    /**
     * The activity-scoped provider hands back the same view model across configuration changes of
     * this activity.
     */
    override fun setViewModel(): LoginViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))
            .get(LoginViewModel::class.java)
    }


    /**
     * The same TitleBar view that the set*TitleBar methods configure.
     */
    override fun statusTitleBar(): View? {
        return findViewById<TitleBar>(R.id.loginTitle)
    }

    override fun initViewModel() {
        viewModel.pageIndexLiveData.observe(this, Observer {
            // A null page value is treated as LOGIN_CODE.
            when (it ?: Index.LOGIN_CODE) {
                Index.LOGIN -> {
                    setLoginTitleBar()
                    // LOGIN is never added to the back stack, so it is the root page and back from
                    // it reaches super.onBackPressed.
                    startFragment(loginFragment, false)
                }
                Index.LOGIN_CODE -> {
                    setLoginTitleBar()
                    LogUtils.debugInfo("LOGIN_CODE")
                    startFragment(loginCodeFragment, true)
                }
                Index.CAPTCHA -> {
                    setCaptchaTitleBar()
                    startFragment(captchaFragment, true)
                }
                Index.INVITE -> {
                    setInviteTitleBar()
                    startFragment(inviteFragment, true)
                }
                Index.REGISTER -> {
                    setRegisterTitleBar()
                    startFragment(registerFragment, true)
                }
                Index.HOME -> {
                    jumpOrFinish()
                }
                Index.LOGIN_PHONE -> {
                    // Verification only starts once READ_PHONE_STATE is granted; a denial only
                    // shows a toast.
                    requestPermission(Manifest.permission.READ_PHONE_STATE, {
                        SecVerify.verify(object : VerifyResultCallback {
                            override fun initCallback(callback: VerifyResultCallback.VerifyCallCallback) {
                                // Choosing another login method and cancelling both fall back to
                                // the captcha page.
                                callback.onOtherLogin {
                                    startFragment(captchaFragment, true)
                                }
                                callback.onCancel {
                                    startFragment(captchaFragment, true)
                                }
                                callback.onComplete {
                                    // The operator tokens and the push registration id are sent
                                    // together to authFast.
                                    val params = HashMap<String, String>()
                                    val rid = JPushInterface.getRegistrationID(this@LoginActivity)
                                    params["opToken"] = it.opToken
                                    params["token"] = it.token
                                    params["rid"] = rid
                                    params["operator"] = it.operator
                                    viewModel.authFast(params)
                                }
                                callback.onFailure {
                                    toast("请开启蜂窝数据")
                                }
                            }
                        })
                    }, {
                        toast("无法获取手机权限")
                    })
                }
                else -> {
                }
            }
        })

        // Only successful events trigger a server login, always with the provider "wechat" and the
        // event's code.
        viewModel.thirdLoginResultSubscribe().observe(this, Observer { event ->
            if (event.success) {
                viewModel.thirdLogin("wechat", event.code)
            }
        })

        viewModel.thirdLoginLiveData.observe(this, Observer { response ->
            handlerResponseStatus(response.status, response.statusTip, true)
            if (response.status == HttpResponseStatus.Status.SUCCESS) {
                response.response?.data?.let {
                    it.userInfo?.let { userInfo ->
                        if (it.isBindMobile) {
                            AccountManager.saveToken(userInfo.token)
                            AccountManager.saveUserId(userInfo.user_id)
                            viewModel.pageIndexLiveData.value = Index.HOME
                        } else {
                            BindMobileActivity.loginBind(
                                this,
                                userInfo.token, userInfo.user_id, requestCodeBind
                            )
                        }
                    }
                }
            }
        })

    }

    private val requestCodeBind: Int = 1009
    /**
     * Any result other than RESULT_OK for the bind request leaves the user on the current login
     * page.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestCodeBind && resultCode == Activity.RESULT_OK) {
            jumpOrFinish()
        }
    }

    /**
     * 一键登录预取号
     */
    override fun initData() {
        // Policy consent is submitted before preVerify so the SDK may start pre-fetching the
        // number.
        MobSDK.submitPolicyGrantResult(true, null)
        SecVerify.preVerify(object : ResultCallback<Void> {
            override fun initCallback(callback: ResultCallback.Callback<Void>) {
                // Both callbacks are empty, so a failed pre-fetch does not block or change the
                // login flow.
                callback.onComplete {

                }

                callback.onFailure { }
            }
        })
        // Posting LOGIN triggers the page observer, which shows the root login fragment.
        viewModel.pageIndexLiveData.value = Index.LOGIN
    }

    override fun onBackPressed() {
        // Back first pops pushed login pages; only with an empty stack does the default finish
        // run.
        if (supportFragmentManager.backStackEntryCount > 0) {
            backFragment()
        } else {
            super.onBackPressed()
        }
    }

    internal fun startFragment(
        fragment: Fragment?,
        canGoBack: Boolean
    ) {
        // A null fragment is ignored and leaves currentFragment unchanged.
        fragment?.let {
            supportFragmentManager.beginTransaction().let {
                it.replace(R.id.loginContainer, fragment)
                // Caps the new fragment at STARTED, so it is never moved to RESUMED.
                it.setMaxLifecycle(fragment, Lifecycle.State.STARTED)
                if (canGoBack) {
                    it.addToBackStack(null)
                }
                // Allowing state loss keeps a commit after onSaveInstanceState from throwing,
                // though that transaction may be lost on restore.
                it.commitAllowingStateLoss()
            }
            currentFragment = fragment
        }
    }

    internal fun setLoginTitleBar() {
        findViewById<TitleBar>(R.id.loginTitle)
            .showLeft(false)
            .showRight(true)
            .setRightTextContent(this@LoginActivity.resources.getString(R.string.skip_login))
            .setRightTextColor(ContextCompat.getColorStateList(this@LoginActivity, R.color.colorLightText))
            .setRightClickListener(View.OnClickListener {
                // JUMP launches finish without posting any event; every other type goes through
                // jumpOrFinish.
                if (intent.getIntExtra(TYPE, TYPE_OPEN) == TYPE_JUMP) {
                    finish()
                } else {
                    jumpOrFinish()
                }
            })
    }

    internal fun setCaptchaTitleBar() {
        findViewById<TitleBar>(R.id.loginTitle)
            .showLeft(true)
            .showRight(true)
            .setLeftIcon(R.drawable.ic_arrow_left_black)
            .setRightTextContent(this@LoginActivity.resources.getString(R.string.send_code_again))
            .setRightTextColor(ContextCompat.getColorStateList(this@LoginActivity, R.color.colorDeepText))
            .setLeftClickListener(View.OnClickListener {
                backFragment()
            }).setRightClickListener(View.OnClickListener {
                // Resends the code to the number the view model stored when the code was first
                // requested.
                viewModel.sendCode(viewModel.mobile2GetCode)
            })
    }

    internal fun setInviteTitleBar() {
        findViewById<TitleBar>(R.id.loginTitle)
            .showLeft(true)
            .showRight(false)
            .setLeftClickListener(View.OnClickListener {
                backFragment()
            })
    }

    internal fun setRegisterTitleBar() {
        findViewById<TitleBar>(R.id.loginTitle)
            .showLeft(true)
            .showRight(false)
            .setLeftClickListener(View.OnClickListener {
                backFragment()
            })
    }

    private fun backFragment() {
        // popBackStack only queues the pop, so the count read next still includes the popped
        // entry; subtracting one gives the depth that will remain. For example, a count of 3 gives
        // 2, which restores the CAPTCHA title bar. A result of 0, or anything above 4, matches no
        // branch and leaves the title bar unchanged.
        supportFragmentManager.popBackStack()
        // 回退栈深度对应页面序号
        when (supportFragmentManager.backStackEntryCount - 1) {
            Index.LOGIN_CODE.ordinal -> {
                setLoginTitleBar()
                currentFragment = loginCodeFragment
            }
            Index.CAPTCHA.ordinal -> {
                setCaptchaTitleBar()
                currentFragment = captchaFragment
            }
            Index.INVITE.ordinal -> {
                setInviteTitleBar()
                currentFragment = inviteFragment
            }
            Index.REGISTER.ordinal -> {
                setRegisterTitleBar()
                currentFragment = registerFragment
            }
            else -> {
            }
        }
    }

    internal fun jumpOrFinish() {
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and removes the activities above
        // it instead of stacking a new copy. The else branch posts AccountChangeEvent for
        // listeners; in both cases this activity then finishes.
        if (intent.getIntExtra(TYPE, TYPE_OPEN) == TYPE_OPEN) {
            Intent(this, MainActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .also {
                    startActivity(it)
                }
        } else {
            RxBus.post(AccountChangeEvent())
        }

        finish()
    }

}
