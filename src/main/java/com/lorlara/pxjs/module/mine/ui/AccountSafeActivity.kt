/*
 * Account security screen that shows whether WeChat is bound and which mobile number is linked,
 * both read from the userBind result. Tapping the WeChat row starts WeChat login directly when
 * unbound, or first asks for confirmation when already bound. The login result comes back through
 * weChatBindSubscribe, its code is sent to bindWeChat, and a successful bind reloads the binding
 * state. The mobile row opens the change-mobile screen, and a RESULT_OK return with the matching
 * request code reloads the data.
 */
package com.lorlara.pxjs.module.mine.ui

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.login.ui.BindMobileActivity
import com.lorlara.pxjs.module.mine.vm.MineViewModel
import com.lorlara.pxjs.utils.ThirdLoginUtils
import kotlinx.android.synthetic.main.activity_account_safe.*
import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.QuickPopupConfig
import razerdp.widget.QuickPopup

class AccountSafeActivity : ViewModelActivity<MineViewModel>() {

    private val layoutResId = R.layout.activity_account_safe

    /**
     * Lets onActivityResult tell that a result came from the change-mobile screen.
     */
    private val requestCodeBindMobile = 1029

    override fun setViewModel() =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(
            MineViewModel::class.java
        )

    override fun statusTitleBar() = findViewById<TitleBar>(R.id.titleSetting)

    override fun getLayoutResId() = layoutResId

    override fun initUI() {
        viewSettingWx.setOnClickListener {
            // Reads the last cached userBind result, so a tap before that data arrives, or when it
            // has no data, does nothing.
            viewModel.userBindLiveData.value?.response?.data?.also {
                if (it.bindWeChat) {
                    confirmPopup.showPopupWindow()
                } else {
                    ThirdLoginUtils.wxLogin(this)
                }
            }

        }
        viewSettingMobile.setOnClickListener {
            BindMobileActivity.changeMobile(this, requestCodeBindMobile)
        }
    }

    override fun initViewModel() {
        viewModel.weChatBindSubscribe().observe(this)
        {
            // Only a successful login carries a code worth sending to the server.
            if (it.success) {
                viewModel.bindWeChat(it.code)
            }
        }
        viewModel.bindWeChatLiveData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                toast(getString(R.string.bind_success))
                // Re-queries the binding so tvSettingBind reflects the new WeChat state.
                initData()
            }
        }

        viewModel.userBindLiveData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.data?.apply {
                    // bindWeChat true shows R.string.bind and false shows R.string.not_bind.
                    tvSettingBind.text = getString(
                        if (bindWeChat) {
                            R.string.bind
                        } else {
                            R.string.not_bind
                        }
                    )
                    tvSettingMobile.text = mobile
                }
            }
        }
    }

    override fun initData() {
        viewModel.userBind()
    }

    /**
     * Built lazily on the first tap of a bound account; the click handlers refer to confirmPopup
     * itself, which is already initialised by the time they run.
     */
    private val confirmPopup: QuickPopup by lazy {
        QuickPopupBuilder.with(this)
            .contentView(R.layout.popup_change_confirm)
            .config(
                QuickPopupConfig()
                    .backpressEnable(false)
                    .dismissOnOutSideTouch(false)
                    .withClick(R.id.tvCancel,{
                        confirmPopup.dismiss()
                    })
                    .withClick(R.id.tvConfirm,{
                        // Confirming restarts WeChat login, whose result reaches the
                        // weChatBindSubscribe observer like a first-time bind.
                        ThirdLoginUtils.wxLogin(this)
                        confirmPopup.dismiss()
                    })
            ).build()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks must pass, so a cancelled change or another request code does not trigger a
        // reload.
        if (resultCode == Activity.RESULT_OK && requestCode == requestCodeBindMobile) {
            viewModel.userBind()
        }
    }
}
