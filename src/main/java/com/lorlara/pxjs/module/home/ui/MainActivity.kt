/*
 * Hosts the three bottom tabs and swaps their fragments inside one container, showing one and
 * hiding the rest. Tab selection flows through the listener: tabs at index 2 or higher need a
 * non-empty token, otherwise the previous tab is reselected and login opens; allowed tabs are
 * shown through showFragment or showHideFragment, chosen by the AppUtils flag, and then recorded
 * in currentTabPosition. onTabUnselected keeps lastTabPosition, which the login redirect and the
 * view model's back event return to. View model LiveData drive login redirects, tab selection and
 * the update popup, and Index holds the most recent instance.
 */
package com.lorlara.pxjs.module.home.ui

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import cn.jpush.android.api.JPushInterface
import com.google.android.material.tabs.TabLayout
import com.raltazo.mvvm.ext.util.logd
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.utils.AccountManager
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.cart.ui.CartFragment
import com.lorlara.pxjs.module.home.vm.HomeViewModel
import com.lorlara.pxjs.module.login.ui.LoginActivity
import com.lorlara.pxjs.module.mine.ui.MineFragment
import com.lorlara.pxjs.module.product.popup.UpdatePopupWindow
import com.lorlara.pxjs.utils.AppUtils
import com.shuyu.gsyvideoplayer.cache.CacheFactory
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.plugins.RxJavaPlugins
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager
import tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager

class MainActivity : ViewModelActivity<HomeViewModel>() {

    override fun getLayoutResId(): Int = R.layout.activity_main

    companion object {
        val LOGOUT = "logout"
        lateinit var Index: MainActivity
    }

    override fun setViewModel(): HomeViewModel = ViewModelProvider(
        this,
        ViewModelProvider.AndroidViewModelFactory(application)
    )[HomeViewModel::class.java]

    private val homeFragment: HomeFragment by lazy { HomeFragment() }

    private val cartFragment: CartFragment by lazy { CartFragment() }

    private val myFragment: MineFragment by lazy { MineFragment() }

    /**
     * Starts at -1 so the first showFragment call never matches it and returns early.
     */
    internal var currentTabPosition = -1

    override fun initUI() {
        // Crash reporting, push, the Rx error handler and player setup run only when a token is
        // already stored.
        if (AccountManager.getToken().isNotEmpty()) {
            //崩溃日志信息
            CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)
            JPushInterface.setDebugMode(true)
            JPushInterface.init(this)
            RxJavaPlugins.setErrorHandler { it.printStackTrace() }
            //设置播放器配置
            //EXOPlayer内核
            PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)
            //exo缓存模式
            CacheFactory.setCacheManager(ExoPlayerCacheManager::class.java)
            //设置渲染模式
            GSYVideoType.setRenderType(0)
            logd(AccountManager.getUserId().toString(), "------")
        }

        // Set on each initUI, so it points to the latest instance; reading it before any instance
        // runs initUI throws.
        Index = this

        val bottomTab = findViewById<TabLayout>(R.id.bottomTab)
        // The first tab added to an empty TabLayout is auto-selected, and because the listener is
        // attached later no callback fires, so home is shown explicitly at the end.
        bottomTab.addTab(bottomTab.newTab().setCustomView(R.layout.item_tab_home))
        bottomTab.addTab(bottomTab.newTab().setCustomView(R.layout.item_tab_cart))
        bottomTab.addTab(bottomTab.newTab().setCustomView(R.layout.item_tab_my))
        bottomTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val position = tab?.position ?: 0
                // Logged out, a rejected tab 2 is never recorded: selecting it reselects tab 1,
                // unselecting 2 with position 2 and an empty token, which is skipped.
                if (position < 2 || AccountManager.getToken().isNotEmpty()) {
                    lastTabPosition = position
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val tabIndex = tab?.position ?: 0
                if (tabIndex >= 2 && AccountManager.getToken().isEmpty()) {
                    bottomTab.getTabAt(lastTabPosition)?.select()
                    LoginActivity.jump2Login(this@MainActivity)
                } else {
                    // currentTabPosition is updated only after showing, because both show methods
                    // return early when the index equals it.
                    if (AppUtils.is_hide_spokesperson() == 0) {
                        showFragment(tabIndex)
                    } else {
                        showHideFragment(tabIndex)
                    }
                    currentTabPosition = tabIndex
                }
            }
        })
        showFragment(0)
    }

    override fun initData() {
        viewModel.getConfig()
        viewModel.getVersion()
    }

    override fun initViewModel() {
        viewModel.loginStatusSubscribe().observe(this, { event ->
            if (event.tokenInvalid) {
                LoginActivity.jump2Login(this@MainActivity)
            }
        })
        viewModel.backFragmentSubscribe().observe(this, {
            // Selecting the tab afterwards fires onTabSelected, which records currentTabPosition;
            // if that tab is already selected, only onTabReselected runs and the position stays
            // unchanged.
            showFragment(lastTabPosition)
            this.findViewById<TabLayout>(R.id.bottomTab).getTabAt(lastTabPosition)?.select()
        })
        // Passes the response data through even when it is null, leaving the decision to
        // showIfNewer.
        viewModel.updateLiveData.observe(this, { updatePopupWindow.showIfNewer(it.response?.data) })
        viewModel.tabIndexLiveData.observe(this, {
            val bottomTab = findViewById<TabLayout>(R.id.bottomTab)
            bottomTab.getTabAt(it)?.select()
        })
    }

    private var lastBackPressMillis: Long = 0L

    override fun onBackPressed() {
        // A second back press within 2500 ms exits; otherwise the time is stored and a hint is
        // shown.
        if (System.currentTimeMillis() - lastBackPressMillis < 2500) {
            super.onBackPressed()
        } else {
            lastBackPressMillis = System.currentTimeMillis()
            toast(getString(R.string.exit_hint))
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see the logout extra.
        this.intent = intent
        intent?.apply {
            if (getBooleanExtra(LOGOUT, false)) {
                findViewById<TabLayout>(R.id.bottomTab).getTabAt(0)?.select()
                showFragment(0)
            }
        }
    }

    fun toDiscover() {
        // Like the logout path, selects the tab and shows the fragment directly, since
        // showFragment itself never updates currentTabPosition.
        findViewById<TabLayout>(R.id.bottomTab).getTabAt(1)?.select()
        showFragment(1)
    }

    internal fun showFragment(index: Int) {
        if (currentTabPosition == index)
            return
        // Any index other than 1 or 2, including -1, falls back to the home fragment.
        val showFragment = when (index) {
            1 -> cartFragment
            2 -> myFragment
            else -> homeFragment
        }
        // Starts from a transaction that hides every fragment in the manager, then adds the target
        // only once and shows it.
        val ft = hideFragment()
        if (!showFragment.isAdded) {
            ft.add(R.id.containerMain, showFragment)
        }
        // commitAllowingStateLoss does not throw after state is saved, but the change can be lost
        // on restore; showHideFragment's commit throws IllegalStateException in that case.
        ft.show(showFragment)
            .setMaxLifecycle(showFragment, Lifecycle.State.RESUMED)
            .commitAllowingStateLoss()
    }

    //与showFragment相同，但用commit提交
    internal fun showHideFragment(index: Int) {
        if (currentTabPosition == index)
            return
        val showFragment = when (index) {
            1 -> cartFragment
            2 -> myFragment
            else -> homeFragment
        }
        val ft = hideFragment()
        if (!showFragment.isAdded) {
            ft.add(R.id.containerMain, showFragment)
        }
        ft.show(showFragment)
            .setMaxLifecycle(showFragment, Lifecycle.State.RESUMED)
            .commit()
    }

    private fun hideFragment(): FragmentTransaction {
        val transaction = supportFragmentManager.beginTransaction()
        for (fragment in supportFragmentManager.fragments) {
            transaction.hide(fragment)
        }
        return transaction
    }


    internal var lastTabPosition = 0

    private val updatePopupWindow: UpdatePopupWindow by lazy {
        // A forced update keeps the popup on screen; either way the url is opened.
        UpdatePopupWindow(this) { url, content, isForce ->
            if (!isForce) {
                updatePopupWindow.dismiss()
            }
            downLoad(url,content)
        }
    }

    fun downLoad(url: String?, content: String?) {
        // A null url does nothing; otherwise the system handles it with an ACTION_VIEW intent.
        url?.let { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
    }
}
