package com.lorlara.pxjs.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import androidx.viewpager2.widget.ViewPager2
import cn.jpush.android.api.JPushInterface
import com.google.android.material.tabs.TabLayout
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.cart.ui.CartFragment
import com.lorlara.pxjs.module.home.ui.BackTabEvent
import com.lorlara.pxjs.module.home.ui.HomeFragment
import com.lorlara.pxjs.module.home.ui.MainActivity
import com.lorlara.pxjs.module.login.ui.GuideActivity
import com.lorlara.pxjs.module.login.ui.LoginActivity
import com.lorlara.pxjs.module.login.ui.SplashActivity
import com.lorlara.pxjs.module.mine.ui.MineFragment
import com.lorlara.lib.utils.RxBus
import com.lorlara.pxjs.utils.ConfigManager
import com.lorlara.pxjs.utils.typeJump
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The start: splash, guide, splash ad and the tab host (LOGIN-1, HOME-2, MISC-3, MISC-4). */
class StartTest : LoginFlow() {

    /**
     * Marks the first run as done so the splash skips the guide, then clears earlier starts so
     * `started` only sees what this splash opens.
     */
    private fun laterRun(): SplashActivity {
        ConfigManager.saveFirstRun(false)
        // an earlier splash may have started its next screen once per status it saw
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        return launch(SplashActivity::class.java)
    }

    private fun skip(splash: Activity) = splash.findViewById<TextView>(R.id.tvSkip)

    // LOGIN-1: the first run shows sysConfig's guide pages, which end at login.
    @Test
    fun firstRunShowsGuidePagesThenLogin() {
        val splash = launch(SplashActivity::class.java)
        // A first run goes to the guide, not to login, and the splash finishes behind it.
        val guide = follow<GuideActivity>(started(splash, GuideActivity::class.java))
        assertTrue(splash.isFinishing)
        assertFalse(ConfigManager.getIsFirstRun())
        val pager = guide.findViewById<ViewPager2>(R.id.vpGuide)
        // The seeded sysConfig has three guide pages, so the last page is index 2.
        assertEquals(3, pager.adapter!!.itemCount)
        guide.findViewById<View>(R.id.tvGuideNext).performClick()
        // Two "previous" taps from page 1 show that "previous" on the first page stays at 0.
        guide.findViewById<View>(R.id.tvGuidePrevious).performClick()
        guide.findViewById<View>(R.id.tvGuidePrevious).performClick()
        assertEquals(0, pager.currentItem)
        repeat(2) { guide.findViewById<View>(R.id.tvGuideNext).performClick() }
        assertEquals(2, pager.currentItem)
        // "Next" on the last page leaves the guide and opens login with type 1.
        guide.findViewById<View>(R.id.tvGuideNext).performClick()
        assertEquals(1, started(guide, LoginActivity::class.java).getIntExtra("type", -1))
        assertTrue(guide.isFinishing)
    }

    // LOGIN-1: a first run whose config request fails still moves on to login.
    @Test
    fun firstRunWithoutConfigMovesOnToLogin() {
        // Blanking sys_config in the seed leaves no guide pages, so the splash must still reach
        // login instead.
        server.seed.getAsJsonObject("common").addProperty("sys_config", "")
        val splash = launch(SplashActivity::class.java)
        started(splash, LoginActivity::class.java)
        assertTrue(splash.isFinishing)
    }

    // LOGIN-1: a later run with a token shows the ad and counts 3, 2, 1 down to the home screen.
    @Test
    fun laterRunShowsAdCountdownThenHome() {
        login()
        val splash = laterRun()
        waitUntil(message = "ad") { splash.findViewById<View>(R.id.ivSkip).visibility == View.VISIBLE }
        // The countdown reaches "1秒" before it opens home.
        waitUntil(message = "countdown") { skip(splash).text == "跳过(1秒)" }
        started(splash, MainActivity::class.java)
        assertTrue(splash.isFinishing)
    }

    // LOGIN-1: skipping leaves at once; tapping the ad opens home and then the ad's target.
    @Test
    fun adCanBeSkippedOrTapped() {
        login()
        var splash = laterRun()
        waitUntil(message = "ad") { skip(splash).visibility == View.VISIBLE }
        skip(splash).performClick()
        started(splash, MainActivity::class.java)

        splash = laterRun()
        waitUntil(message = "ad") { skip(splash).visibility == View.VISIBLE }
        // Clears the skip test's starts so only the starts from the ad tap are read below.
        org.robolectric.Shadows.shadowOf(splash.application).clearNextStartedActivities()
        splash.findViewById<View>(R.id.ivSkip).performClick()
        // nextStarted reads the latest start first: the ad's target, then home under it
        assertEquals("com.lorlara.pxjs.module.product.ui.ProductDetailActivity", nextStarted(splash)!!.component!!.className)
        started(splash, MainActivity::class.java)
        assertTrue(splash.isFinishing)
    }

    // Start rules: without a token a later run goes straight to login; with one and no ad, to home.
    @Test
    fun laterRunRoutesByTokenAndAd() {
        var splash = laterRun()
        started(splash, LoginActivity::class.java)
        // Without a token no ad is shown, so the skip button stays gone.
        assertEquals(View.GONE, skip(splash).visibility)

        login()
        // Gets the boot_ads list, or creates an empty one, and empties it so a logged-in later run
        // has no ad.
        server.state<MutableList<*>>("boot_ads") { ArrayList<Any>() }.clear()
        splash = laterRun()
        started(splash, MainActivity::class.java)
        assertEquals(View.GONE, splash.findViewById<View>(R.id.ivSkip).visibility)
    }

    private fun main(): MainActivity = launch(MainActivity::class.java).also { settle() }
    private fun tabs(main: MainActivity) = main.findViewById<TabLayout>(R.id.bottomTab)
    /**
     * `single` also asserts that exactly one of the three tab fragments is visible at a time.
     */
    private fun shown(main: MainActivity) =
        main.supportFragmentManager.fragments.single { (it is HomeFragment || it is CartFragment || it is MineFragment) && !it.isHidden }

    // HOME-2: home, cart and mine tabs; mine asks for login without a token.
    @Test
    fun bottomTabsSwitchAndMineNeedsLogin() {
        val main = main()
        assertTrue(shown(main) is HomeFragment)
        // Without a token, the mine tab opens login with type 0 and the selection falls back to
        // home.
        tabs(main).getTabAt(2)!!.select(); settle(50)
        assertEquals(0, started(main, LoginActivity::class.java).getIntExtra("type", -1))
        assertEquals(0, tabs(main).selectedTabPosition)
        assertTrue(shown(main) is HomeFragment)

        // the cart needs a token too: a guest's cart request answers 401, which posts BackTabEvent
        login()
        tabs(main).getTabAt(1)!!.select(); settle(50)
        assertTrue(shown(main) is CartFragment)
        tabs(main).getTabAt(2)!!.select(); settle(50)
        assertTrue(shown(main) is MineFragment)
        // BackTabEvent moves the selection back to the cart tab, at position 1.
        RxBus.post(BackTabEvent()); settle(50)
        assertEquals(1, tabs(main).selectedTabPosition)
    }

    // HOME-2: back twice exits; the LOGOUT extra returns to the home tab.
    @Test
    fun backTwiceExitsAndLogoutReturnsHome() {
        // Built through a controller so `newIntent` can deliver the LOGOUT extra to the running
        // activity.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        settle()
        tabs(main).getTabAt(1)!!.select(); settle(50)
        controller.newIntent(Intent().putExtra(MainActivity.LOGOUT, true)); settle(50)
        assertEquals(0, tabs(main).selectedTabPosition)
        assertTrue(shown(main) is HomeFragment)

        main.onBackPressed()
        // The first back press only shows the toast, and the activity stays open.
        assertEquals("再按一次退出程序", toast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    // MISC-3: typeJump opens a screen for types 1, 2, 3, 4 and 6 only.
    @Test
    fun typeJumpOpensScreenByType() {
        val from = main()
        val screens = mapOf(
            1 to "product.ui.ProductDetailActivity", 2 to "group.ui.GroupDetailActivity",
            3 to "home.ui.SecondCategoryActivity", 4 to "home.ui.ProductListActivity", 6 to "home.ui.ShopActivity"
        )
        // Each `nextStarted` call consumes its start, so every check sees only its own jump.
        screens.forEach { (type, screen) ->
            typeJump(from, type, "7", "水果")
            assertEquals("com.lorlara.pxjs.module.$screen", nextStarted(from)?.component?.className)
        }
        // Type 5 and a null id both start nothing, so no start is left over.
        typeJump(from, 5, "7", "水果")
        typeJump(from, 1, null, "水果")
        assertNull(nextStarted(from))
    }

    // MISC-4: the application sets the refresh defaults; with a token the tab host sets up push and
    // the Rx error handler.
    @Test
    fun startUpSetupRunsWithToken() {
        val app = RuntimeEnvironment.getApplication()
        // Clears any handler set earlier, so only this launch's setup is measured.
        RxJavaPlugins.setErrorHandler(null)
        main()
        // Without a token, push is not registered, so the registration id is empty.
        assertEquals("", JPushInterface.getRegistrationID(app))
        assertNull(RxJavaPlugins.getErrorHandler())
        login()
        val main = main()
        assertTrue(JPushInterface.getRegistrationID(app).isNotEmpty())
        assertNotNull(RxJavaPlugins.getErrorHandler())
        // CustomApplication's defaults: every refresh layout gets the classic header.
        fun refresh(v: View): SmartRefreshLayout? = v as? SmartRefreshLayout
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { refresh(g.getChildAt(it)) } }
        assertTrue(refresh(main.window.decorView)!!.refreshHeader is ClassicsHeader)
    }
}
