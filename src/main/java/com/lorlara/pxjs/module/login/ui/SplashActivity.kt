/*
 * Launch screen that routes the user onward. initData requests the remote config, and its observer
 * saves the spokesperson flag and then picks the guide screen, the splash ad with its countdown,
 * or an exit. The ad and countdown observers drive the skip views, and every exit goes through
 * jump2Login, which finishes this activity.
 */
package com.lorlara.pxjs.module.login.ui

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.raltazo.mvvm.ext.util.toJson
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.ui.MainActivity
import com.lorlara.pxjs.module.login.vm.SplashViewModel
import com.lorlara.pxjs.utils.AppUtils
import com.lorlara.pxjs.utils.ConfigManager
import com.lorlara.pxjs.utils.ImageUtils
import com.lorlara.pxjs.utils.typeJump

class SplashActivity : ViewModelActivity<SplashViewModel>() {
    override fun getLayoutResId(): Int =
            R.layout.activity_splash

    override fun setViewModel(): SplashViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        ).get(SplashViewModel::class.java)
    }

    override fun initData() {
        viewModel.getConfig()
    }

    override fun initViewModel() {
        viewModel.configLiveData.observe(this, Observer {
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                val configResponse = it.response!!
                val hideSpokesperson = configResponse.data!!.is_hide_spokesperson
                AppUtils.set_hide_spokesperson(hideSpokesperson)
            }
            // First run is cleared only once data arrives, so a failed config fetch keeps the flag
            // set for the next launch and moves on from this screen.
            if (ConfigManager.getIsFirstRun()) {
                val response = it.response
                if (response?.data != null) {
                    ConfigManager.saveFirstRun(false)
                    val responseEntity = it.response!!
                    val imageList = responseEntity.data!!.guide_images
                    // A non-empty guide list, serialized to JSON under the "guide" extra, sends
                    // the user to GuideActivity instead of the splash ad; an empty list falls back
                    // to the ad and countdown.
                    if (imageList.isNotEmpty()) {
                        startActivity(Intent(this, GuideActivity::class.java).apply {
                            putExtra("guide", imageList.toJson())
                        })
                        finish()
                    } else {
                        viewModel.splash()
                        viewModel.startCountDown()
                    }
                } else if (it.status == HttpResponseStatus.Status.SUCCESS || it.status == HttpResponseStatus.Status.FAILURE) {
                    // Data is absent but the request has finished; statuses other than SUCCESS and
                    // FAILURE do nothing, so this observer waits for a later emission.
                    jump2Login()
                }
            } else {
                // After the first run a saved token decides: with one, the splash ad and countdown
                // run; without one, the user goes straight to login.
                if (!TextUtils.isEmpty(AccountManager.token)) {
                    viewModel.splash()
                    viewModel.startCountDown()
                } else {
                    jump2Login()
                }
            }
        })
        viewModel.splashAdLiveData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    if ((it.response?.data) == null) {
                        jump2Login()
                    } else {
                        // Both skip views are revealed only once ad data exists; a null image
                        // loads as an empty path.
                        findViewById<ImageView>(R.id.ivSkip).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvSkip).visibility = View.VISIBLE
                        ImageUtils.loadImage(
                            this,
                            findViewById<ImageView>(R.id.ivSkip),
                            it.response?.data?.image ?: ""
                        )
                    }
                }
                HttpResponseStatus.Status.FAILURE -> {
                    jump2Login()
                }
                else -> {

                }
            }
        })
        // Countdown ticks: a positive value such as 3 shows the skip label with 3 seconds, and 0
        // leaves the screen; negative values change nothing.
        viewModel.countDownLiveData.observe(this, Observer {
            if (it > 0) {
                findViewById<TextView>(R.id.tvSkip).text = "跳过(${it}秒)"
            }
            if (it == 0L) {
                jump2Login()
            }
        })
    }

    override fun initUI() {
        findViewById<TextView>(R.id.tvSkip).setOnClickListener {
            viewModel.onCleared()
            jump2Login()
        }
        findViewById<ImageView>(R.id.ivSkip).setOnClickListener {
            val data = viewModel.splashAdLiveData.value?.response?.data
            // The ad is clickable only with a jumpType above zero; for a jumpType of 2 the main
            // screen is started first, then typeJump opens the target with 2, the ad's params and
            // title, and this screen finishes.
            if (data != null && data.jumpType != null && data.jumpType.toInt() > 0) {
                viewModel.onCleared()
                startActivity(Intent(this, MainActivity::class.java))
                typeJump(this, data.jumpType.toInt(), data.params, data.title)
                finish()
            }
        }
    }

    /**
     * Single exit from the splash: a non-empty token opens MainActivity with CLEAR_TOP and
     * SINGLE_TOP, reusing an instance already on top, otherwise the login screen; in both cases
     * this activity finishes.
     */
    private fun jump2Login() {
        if (!TextUtils.isEmpty(AccountManager.token)) {
            startActivity(Intent(this, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        } else {
            LoginActivity.open2Login(this)
        }
        finish()
    }
}
