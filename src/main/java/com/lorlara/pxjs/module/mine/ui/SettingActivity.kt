/*
 * Settings screen that wires each row either to another screen or to a SettingViewModel request,
 * then reacts to that view model's LiveData results. initUI attaches the listeners, initData fills
 * in the cache size and the version label, and initViewModel observes the update,
 * account-cancellation and logout results. A version check ends in a lazily built update popup
 * whose callback opens the download URL through downLoad. A successful logout or account
 * cancellation returns to MainActivity with the LOGOUT extra, clearing the activities stacked
 * above it.
 */
package com.lorlara.pxjs.module.mine.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.content.pm.PackageManager
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.format.Formatter
import android.text.style.RelativeSizeSpan
import android.view.View
import androidx.lifecycle.ViewModelProvider
import cn.jpush.android.api.JPushInterface
import com.raltazo.mvvm.ext.setSingleClickListener
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.ToastUtil
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.ui.MainActivity
import com.lorlara.pxjs.module.home.ui.WelfareActivity
import com.lorlara.pxjs.module.mine.vm.SettingViewModel
import com.lorlara.pxjs.module.product.popup.UpdatePopupWindow
import com.lorlara.pxjs.utils.FileUtils
import com.lorlara.pxjs.widget.DialogMessage
import com.lorlara.pxjs.widget.OnDialogClickListener
import kotlinx.android.synthetic.main.activity_setting.*

//设置
class SettingActivity : ViewModelActivity<SettingViewModel>() {

    override fun getLayoutResId(): Int = R.layout.activity_setting
    // Built on first use from the update observer. The callback opens the URL and dismisses the
    // popup only when isUpdate is false, so the popup stays open when isUpdate is true.
    private val updatePopupWindow: UpdatePopupWindow by lazy {
        UpdatePopupWindow(this) { url, content, isUpdate ->
            downLoad(url, content)
            if (!isUpdate)
                updatePopupWindow.dismiss()
        }
    }
    // A single lazily created dialog, reused each time the cancel-account row is tapped.
    val dialog:DialogMessage by lazy { DialogMessage(this) }

    override fun setViewModel(): SettingViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        )[SettingViewModel::class.java]
    }

    override fun statusTitleBar(): View? {
        return findViewById<TitleBar>(R.id.titleSetting)
    }

    override fun initUI() {
        //消息通知
        tvSystemMessage.setOnClickListener {
            //跳转并展示消息
            val intent = Intent(this, SystemNotificationActivity::class.java)
            startActivity(intent)
        }

        // Turning the switch on registers the account token as the push alias; turning it off
        // deletes the alias with sequence 0.
        sw.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                JPushInterface.setAlias(
                    this,
                    AccountManager.token
                ) { s, s1, set -> }
            } else {
                JPushInterface.deleteAlias(
                    this,
                    0
                )
            }
        }
        //注销账号
        tvLogout.setSingleClickListener(1000) {
            // The dialog is shown first, then its title is hidden and its message and confirm
            // listener are set on the live dialog.
            dialog.show()
            dialog.setTitleGone()
            dialog.setMessage("在注销期间，账号将不可使用！")
            dialog.setDialogClickListener(object :OnDialogClickListener{
                override fun onDialogClickListener(v: View) {
                    dialog.dismiss()
                    // Only the confirm click sends the cancellation request; its result arrives
                    // through unsubscribeLiveData in initViewModel.
                    viewModel.unsubscribe()
                }
            })

        }

        //账号安全
        tvSystemSafe.setOnClickListener { startActivity(Intent(this, AccountSafeActivity::class.java)) }

        //帮助中心
        tvSystemHelp.setOnClickListener {
            startActivity(
                Intent(
                    this,
                    GuideListActivity::class.java
                )
            )
        }

        //清除缓存
        viewSystemCache.setOnClickListener {
            // On success the folder is measured again instead of assuming zero, so the label shows
            // whatever size remains after deletion.
            if (FileUtils.deleteFile(cacheDir)) {
                val fileSize = FileUtils.getFolderSize(cacheDir)
                toast("清除缓存成功")
                tvSystemCache.text = Formatter.formatFileSize(this, fileSize)
            } else toast("清除缓存失败")
        }

        //用户协议
        tvSystemProtocol.setOnClickListener { WelfareActivity.agreement(this, tvSystemProtocol.text.toString()) }

        //检查版本
        viewSystemVersion.setOnClickListener {

            // The reply comes back through updateLiveData, whose observer decides whether to show
            // the popup.
            viewModel.getVersion()
        }

        //关于我们
        tvSystemAbout.setOnClickListener { WelfareActivity.aboutUs(this, tvSystemAbout.text.toString()) }

        //退出登录
        tvSystemLogout.setOnClickListener { viewModel.logout(AccountManager.token) }

        //隐私政策
        tvSystemPolicy.setOnClickListener { WelfareActivity.policy(this, tvSystemPolicy.text.toString()) }

    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        //显示相应的缓存大小
        val fileSize = FileUtils.getFolderSize(cacheDir)
        tvSystemCache.text = Formatter.formatFileSize(this, fileSize)

        //app版本显示
        val packageManager = packageManager
        val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA)
        // Only the "v" is scaled to 70% of the text size. With SPAN_INCLUSIVE_EXCLUSIVE, text
        // appended after the span's end is not covered, so for versionName "1.2.0" the label reads
        // "v1.2.0" with just the v shrunk.
        val spannableStringBuilder = SpannableStringBuilder()
                .append("v", RelativeSizeSpan(0.7f), Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.append(packageInfo.versionName)
        tvSystemVersion.text = SpannedString(spannableStringBuilder)
    }

    override fun initViewModel() {
        // data may be null when the response is missing; the null is passed through to showIfNewer
        // as is.
        viewModel.updateLiveData.observe(this) { updatePopupWindow.showIfNewer(it.response?.data) }
        //注销账号
        viewModel.unsubscribeLiveData.observe(this){
            // Runs for every status before the branch. Here any status other than SUCCESS, not
            // only FAILURE, shows the failure toast.
            handlerResponseStatus(it.status,it.statusTip)
            when(it.status){
                HttpResponseStatus.Status.SUCCESS -> {
                    ToastUtil.show("注销成功！")
                    val intent = Intent(this, MainActivity::class.java)
                        .putExtra(MainActivity.LOGOUT, true)
                    // If MainActivity is already in the task, the activities above it are
                    // finished, and the existing instance receives this intent instead of being
                    // recreated.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    startActivity(intent)
                }
                else ->{
                    ToastUtil.show("注销失败")
                }
            }
        }
        //退出账号
        viewModel.logoutLiveData.observe(this) {
            // Unlike the cancellation observer, only FAILURE shows a toast here; any other
            // non-success status is ignored.
            handlerResponseStatus(it.status, it.statusTip)
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    val intent = Intent(this, MainActivity::class.java)
                        .putExtra(MainActivity.LOGOUT, true)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    startActivity(intent)
                }
                HttpResponseStatus.Status.FAILURE -> {
                    ToastUtil.show("退出失败")
                }
                else -> {}
            }
        }
    }

    fun downLoad(url: String?, content: String?) {
        // A null url does nothing. Otherwise ACTION_VIEW lets the system choose an app that can
        // open the URI.
        url?.let { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
    }


}
