/*
 * Drives the home tab and the screens it leads to (search, category tree, product lists,
 * supermarket, boutique and mall channels, shops, the merchant form and the welfare pages) against
 * the freshly seeded ShopServer, one Robolectric test per feature. A test logs in only when the
 * feature needs a token, opens the home screen through home(), acts on views by id or by their
 * visible text, and then builds the next screen from the intent the app started. Responses come
 * back on IO threads, so each check waits with pump or waitText instead of reading the screen
 * right after a click. Guest tests expect the app to send the user to LoginActivity whenever a
 * tapped entry needs a token.
 */
package com.lorlara.pxjs.home

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.google.android.material.tabs.TabLayout
import com.lorlara.pxjs.R
import com.lorlara.pxjs.base.SearchHistory
import com.lorlara.pxjs.module.home.adapter.CateProductAdapter
import com.lorlara.pxjs.module.home.entity.HotGoodEntity
import com.lorlara.pxjs.module.home.ui.CategoryActivity
import com.lorlara.pxjs.module.home.ui.MallActivity
import com.lorlara.pxjs.module.home.ui.MallCategoryActivity
import com.lorlara.pxjs.module.home.ui.MainActivity
import com.lorlara.pxjs.module.home.ui.MallCategoryBrandFragment
import com.lorlara.pxjs.module.home.ui.MarketActivity
import com.lorlara.pxjs.module.home.ui.MerchantRegisterActivity
import com.lorlara.pxjs.module.home.ui.ProductListActivity
import com.lorlara.pxjs.module.home.ui.SearchActivity
import com.lorlara.pxjs.module.home.ui.SecondCategory1Activity
import com.lorlara.pxjs.module.home.ui.SecondCategoryActivity
import com.lorlara.pxjs.module.home.ui.ShopActivity
import com.lorlara.pxjs.module.home.ui.ShopCategoryActivity
import com.lorlara.pxjs.module.home.ui.TopProductActivity
import com.lorlara.pxjs.module.home.ui.WelfareActivity
import com.lorlara.pxjs.module.home.vm.HomeViewModel
import com.zhihu.matisse.Matisse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

class HomeTest : HomeTestBase() {

    /**
     * Lays out the whole window first so the RecyclerView creates its rows, then reads the [id]
     * TextView of each attached child, in screen order. Only rows currently on screen are counted,
     * and a child without that view is dropped by mapNotNull.
     */
    private fun names(rv: RecyclerView, id: Int): List<String> {
        layout(rv.rootView)
        return (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    }

    @Test
    fun home1_feedShowsBannerNavigationSellTabsHotGoodsAndTheNewUserCoupon() {
        // Logged in before the home screen opens, because the new-user coupon popup is expected
        // only for an account with a token.
        login()
        val (main, _) = home()
        assertTrue(shows(main, "超市") && shows(main, "分类"))            // navigation grid
        assertTrue(shows(main, "红富士苹果"))                               // sell tab: on sale now
        main.findViewById<RecyclerView>(R.id.rvHome).scrollBy(0, 400)     // the second row of hot goods starts below the fold
        assertTrue(shows(main, "纯棉T恤"))                                  // hot goods after the header
        // The newest popup window the app showed; the test expects it to be the coupon, still
        // showing and naming a 10.0 amount.
        val coupon = shadowOf(app).latestPopupWindow
        assertTrue(coupon.isShowing)
        assertTrue(texts(coupon.contentView).any { it.contains("10.0") })
        // the "next sell" tab swaps the sell rows for the coming ones
        assertEquals(2, texts(main).count { it == "脐橙" })                 // sold now and hot
        // Selecting tab 1 sends a new request, so pump lets the clock move until a coming item
        // appears; after that 脐橙 is expected only once, in the hot goods.
        main.findViewById<TabLayout>(R.id.tabHome).getTabAt(1)!!.select()
        pump("next sell") { shows(main, "黄油饼干") }
        assertEquals(1, texts(main).count { it == "脐橙" })
    }

    @Test
    fun home1_guestSeesNoCouponAndTheAdSwitchesToTheMineTab() {
        val (main, _) = home()
        // Comparing with != true passes both when no popup was ever created and when one exists
        // but is not showing.
        assertTrue(shadowOf(app).latestPopupWindow?.isShowing != true)
        main.findViewById<android.view.View>(R.id.ivHomeAd).performClick()
        // settle lets the click's handling finish before the started activity is read.
        settle()
        // tab 2 needs a token: the guest is sent to login
        assertEquals("com.lorlara.pxjs.module.login.ui.LoginActivity", startedName(main))
    }

    // While the first hot-goods page is on its way, the short list's footer asks for no other
    // page: that page shows once, under its header.
    @Test
    fun home1_theFirstHotGoodsPageShowsOnceUnderItsHeader() {
        // Launched directly rather than through home(), so the test decides when the server may
        // answer, starting from the very first request.
        val main = launch(MainActivity::class.java)
        // The activity's own HomeViewModel; homeDataLiveData turning non-null marks the home
        // response as delivered.
        val home = ViewModelProvider(main).get(HomeViewModel::class.java)
        val rv = main.findViewById<RecyclerView>(R.id.rvHome)
        synchronized(server) {                          // the stand-in server answers nothing while held here
            pump(main, "home request") { home.homeDataLiveData.value != null }
            @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
            do (server as Object).wait(300) while (!server.quietFor(200))   // but the home data, already asked for
            // With the monitor held again, the sell rows are drawn from the home data alone.
            pump(main, "sell rows") { shows(main, "红富士苹果") }
            settle(); layout(rv.rootView); settle()     // the first hot-goods page waits; the footer is on screen
        }
        // Leaving the synchronized block lets the held hot-goods request be answered; the header
        // text shows once that page has arrived.
        waitText(main, "热卖推荐")
        settle()
        // Four hot goods are expected; if the same page were appended twice, as a footer asking
        // for a page too early would cause, the count would be 8.
        assertEquals(4, (rv.adapter as BaseQuickAdapter<*, *>).data.count { it is HotGoodEntity })
    }

    @Test
    fun home3_searchKeepsAHistoryThatCanBeCleared() {
        login()
        val (main, _) = home()
        main.findViewById<TextView>(R.id.tvSearch).performClick()
        var search = next(main, SearchActivity::class.java)
        search.findViewById<EditText>(R.id.etSearch).setText("苹果")
        search.findViewById<TextView>(R.id.tvSearch).performClick()
        waitText(search, "红富士苹果")
        // The search is filtered by its keyword, so the other fruit must be missing from the
        // results.
        assertFalse(shows(search, "脐橙"))
        // an empty box starts no search
        search.findViewById<EditText>(R.id.etSearch).setText("")
        search.findViewById<TextView>(R.id.tvSearch).performClick()
        // With an empty box, the history list comes back in place of the results, now holding the
        // one keyword just searched.
        pump("history back") { search.findViewById<RecyclerView>(R.id.rvHistory).adapter!!.itemCount == 1 }
        // the history is kept in SQLite: a new search screen lists it, a tap searches again
        search.finish()
        // A fresh SearchActivity, so its history can only come from what was stored, not from the
        // previous screen's memory.
        search = Robolectric.buildActivity(SearchActivity::class.java, Intent(app, SearchActivity::class.java)).setup().get()
        // names lays the list out first, because unlaid rows would give an empty list and the wait
        // would never end.
        pump("history") { names(search.findViewById(R.id.rvHistory), R.id.tvSearchItem) == listOf("苹果") }
        // after another search, a history tap replaces its results
        fun found() = (search.findViewById<RecyclerView>(R.id.rvSearch).adapter as CateProductAdapter).data.map { it.goodsName }
        search.findViewById<EditText>(R.id.etSearch).setText("脐橙")
        search.findViewById<TextView>(R.id.tvSearch).performClick()
        // Waits for the results to be exactly the orange, so the history now holds two keywords.
        pump("oranges") { found() == listOf("脐橙") }
        search.findViewById<EditText>(R.id.etSearch).setText("")
        search.findViewById<TextView>(R.id.tvSearch).performClick()
        val history = search.findViewById<RecyclerView>(R.id.rvHistory).adapter as BaseQuickAdapter<*, *>
        // Both keywords are back in the history list once the box is emptied again.
        pump("history back") { history.itemCount == 2 }
        // a tap on the 苹果 row, through the screen's own row listener
        history.getOnItemClickListener()!!.onItemClick(history, search.findViewById(R.id.rvHistory), history.data.indexOfFirst { (it as SearchHistory).searchKey == "苹果" })
        // Both conditions are needed: an empty list would also contain no orange, while the stale
        // orange results must be gone.
        pump("apples only") { found().isNotEmpty() && found().none { it == "脐橙" } }
        waitText(search, "红富士苹果")
        // clear history, confirmed in the popup
        search.findViewById<EditText>(R.id.etSearch).setText("")
        // The box is emptied first so that the clear button acts on the history.
        search.findViewById<android.view.View>(R.id.ivSearchClear).performClick()
        // Confirming in the popup is what deletes the history; without this tap the count would
        // stay at 2.
        click(shadowOf(app).latestPopupWindow.contentView, "确定")
        pump("cleared") { search.findViewById<RecyclerView>(R.id.rvHistory).adapter!!.itemCount == 0 }
    }

    @Test
    fun home4_categoryTreeLeftListAndRightGrid() {
        val (main, _) = home()
        // Taps the navigation grid entry by its label.
        click(main, "分类")
        val cate = next(main, CategoryActivity::class.java)
        waitText(cate, "水果")
        assertTrue(shows(cate, "苹果") && shows(cate, "饼干"))
        // The click is scoped to the left list, so the same label elsewhere on screen cannot be
        // hit by mistake.
        click(cate.findViewById<RecyclerView>(R.id.rvCateLeft), "家居日用")
        // Both conditions prove that the right grid was replaced: the new tree's child shows and
        // the first tree's child is gone.
        pump("second tree") { shows(cate, "锅具") && !shows(cate, "饼干") }
        // The tap on a leaf category opens that category's product list.
        click(cate.findViewById<RecyclerView>(R.id.rvCateRight), "锅具")
        val list = next(cate, ProductListActivity::class.java)
        waitText(list, "不粘炒锅")
    }

    @Test
    fun home5_categoryListSortedByPriceBothWays() {
        val (main, _) = home()
        click(main, "苹果")           // nav jumpType 8: the category's product list
        val list = next(main, ProductListActivity::class.java)
        waitText(list, "红富士苹果")
        // A second product list, opened from the first for category 11, whose rows the sort checks
        // below read.
        ProductListActivity.categoryOpen(list, "水果", 11)
        val fruit = next(list, ProductListActivity::class.java)
        val rv = fruit.findViewById<RecyclerView>(R.id.rvCategory)
        // each first page is followed by the list's own load-more, which ends the list
        fun shown(vararg order: String) = names(rv, R.id.tvCateProductName) == order.toList() &&
            footer(rv) == LoadMoreStatus.End
        // The default order, before any sort tab is tapped.
        pump("by weigh") { shown("红富士苹果", "脐橙") }
        val sorts = fruit.findViewById<RecyclerView>(R.id.rvCateSort)
        // Sorting by sales reverses the default order for these two goods.
        click(sorts, "销量")
        pump("sales") { shown("脐橙", "红富士苹果") }
        click(sorts, "价格")          // price, low to high first
        pump("price asc") { shown("红富士苹果", "脐橙") }
        click(sorts, "价格")          // the same tab again turns the order round
        pump("price desc") { shown("脐橙", "红富士苹果") }
    }

    @Test
    fun home6_secondCategoryPages() {
        val (main, _) = home()
        click(main, "水果")           // nav jumpType 7
        val second = next(main, SecondCategory1Activity::class.java)
        waitText(second, "红富士苹果")
        // The fruit second-level page is expected to carry two tabs.
        assertEquals(2, second.findViewById<TabLayout>(R.id.tabCate).tabCount)
        // the supermarket's category opens the market second-level page
        SecondCategoryActivity.open(second, 1)
        // Builds the market page from the intent SecondCategoryActivity.open started.
        val market = next(second, SecondCategoryActivity::class.java)
        waitText(market, "黄油饼干")
        assertTrue(shows(market, "零食"))
    }

    @Test
    fun home7_supermarketChannel() {
        val (main, _) = home()
        click(main, "超市")
        val market = next(main, MarketActivity::class.java)
        waitText(market, "黄油饼干")
        // The supermarket channel lists only its own goods, so the shirt from the general hot
        // goods must be missing.
        assertTrue(shows(market, "零食") && !shows(market, "纯棉T恤"))
        // A tap on a top category in the channel opens its second-level page, where the orange is
        // listed.
        click(market.findViewById<RecyclerView>(R.id.rvTop), "水果")
        next(market, SecondCategoryActivity::class.java).let { waitText(it, "脐橙") }
    }

    @Test
    fun home8_boutiqueChannel() {
        val (main, _) = home()
        click(main, "精品")
        val top = next(main, TopProductActivity::class.java)
        waitText(top, "不粘炒锅")
        // Only the boutique's kitchen goods and category are shown, not the fruit.
        assertTrue(shows(top, "厨师刀") && shows(top, "厨具") && !shows(top, "脐橙"))
    }

    @Test
    fun home9_home10_mallChannelAndItsCategoryTabs() {
        val (main, _) = home()
        click(main, "商家")
        val mall = next(main, MallActivity::class.java)
        // the recommended shops come after the header (which also names 鲜果小铺), then the list's own load-more ends them
        pump(mall, "recommended shops") { shows(mall, "好厨房旗舰店") && footer(mall.findViewById(R.id.rvMall)) == LoadMoreStatus.End }
        // The category entry in the mall opens MallCategoryActivity.
        click(mall, "家居日用")
        val cate = next(mall, MallCategoryActivity::class.java)
        waitText(cate, "不粘炒锅")
        // Tab 1 is the brand tab; its shops load in a fragment of their own.
        cate.findViewById<TabLayout>(R.id.tabMallCategory).getTabAt(1)!!.select()
        pump("brand tab") { shows(cate, "好厨房旗舰店") }
        // single() fails the test if no brand fragment, or more than one, is attached.
        val brands = cate.supportFragmentManager.fragments.filterIsInstance<MallCategoryBrandFragment>().single()
        assertEquals(LoadMoreStatus.End, footer(brands.requireView().findViewById(R.id.rvMallCate)))
    }

    @Test
    fun home11_shopFollowAndUnfollow() {
        login()
        val (main, _) = home()
        // Opens shop id 1 with an empty first argument, the same way the app's own callers use
        // ShopActivity.open.
        ShopActivity.open(main, "", 1)
        val shop = next(main, ShopActivity::class.java)
        waitText(shop, "鲜果小铺")
        waitText(shop, "红富士苹果")                                    // the goods come in their own request
        // Before any follow, the shop has 3 fans, and another shop's goods are not listed.
        assertTrue(shows(shop, "粉丝 3") && !shows(shop, "纯棉T恤"))
        assertEquals(LoadMoreStatus.End, footer(shop.findViewById(R.id.rvShop)))
        click(shop, "关注")
        // Following turns the button into 已关注 and raises the fan count from 3 to 4.
        pump("followed") { shows(shop, "已关注") && shows(shop, "粉丝 4") }
        click(shop, "已关注")
        // Tapping 已关注 unfollows, taking the count from 4 back to 3.
        pump("unfollowed") { shows(shop, "粉丝 3") }
        click(shop, "全部商品")
        val all = next(shop, ProductListActivity::class.java)
        waitText(all, "黄油饼干")
        // The shop's all-goods list holds only this shop's goods, so another shop's pan is
        // missing.
        assertFalse(shows(all, "不粘炒锅"))
    }

    @Test
    fun home12_shopCategoryTreeOpensTheShopsGoods() {
        val (main, _) = home()
        ShopActivity.open(main, "", 1)
        val shop = next(main, ShopActivity::class.java)
        waitText(shop, "鲜果小铺")
        click(shop, "全部分类")
        val cate = next(shop, ShopCategoryActivity::class.java)
        waitText(cate, "苹果类")
        // The tap on the shop's own category opens a product list limited to it, without this
        // shop's biscuits.
        click(cate.findViewById<RecyclerView>(R.id.rvShopCate), "苹果类")
        val list = next(cate, ProductListActivity::class.java)
        waitText(list, "红富士苹果")
        assertFalse(shows(list, "黄油饼干"))
    }

    @Test
    fun home13_merchantApplicationWithPictures() {
        login()
        val (main, _) = home()
        // Cleared so that the peek below sees only what this tap starts.
        shadowOf(app).clearNextStartedActivities()
        click(main, "商家入驻")
        pump("form") { shadowOf(app).peekNextStartedActivity() != null }
        val form = next(main, MerchantRegisterActivity::class.java)
        // a missing field is refused before anything is sent
        click(form, "提交")
        // The name is the first field checked, so an empty form is refused with the name message.
        assertEquals("请输入姓名", toast())
        form.findViewById<EditText>(R.id.etMerchantName).setText("张三")
        form.findViewById<EditText>(R.id.etMerchantAge).setText("30")
        form.findViewById<EditText>(R.id.etMerchantMobile).setText("13800000001")
        form.findViewById<EditText>(R.id.etMerchantReason).setText("卖水果")
        // Granted before the slots are tapped so that the picker is started rather than a
        // permission request.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        // All three picture slots are filled, each with its own file.
        listOf(R.id.ivMerchantLicense, R.id.ivMerchantIdentifyFront, R.id.ivMerchantIdentifyBack).forEach { pick(form, it) }
        click(form, "提交")
        // The form closes itself once the application has been sent and accepted.
        pump("submitted") { form.isFinishing }
        // the application is pending: the entry now shows its status
        shadowOf(app).clearNextStartedActivities()
        click(main, "商家入驻")
        pump("status") { shadowOf(app).peekNextStartedActivity() != null }
        // A second tap on the entry opens the form again, now showing the pending status.
        assertTrue(shows(next(main, MerchantRegisterActivity::class.java), "审核中"))
    }

    /** Taps a picture slot and answers the picker with a new image file. */
    private fun pick(activity: Activity, slot: Int) {
        // The click is expected to start the picker for a result; otherwise the request read below
        // would be null.
        activity.findViewById<android.view.View>(slot).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        // One file per slot, so the three pictures do not overwrite each other.
        val file = File(app.cacheDir, "pick$slot.png")
        // Writes a real 8×8 PNG, so the form receives an image that can be read and uploaded.
        file.outputStream().use { android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        // Answers the picker's request with RESULT_OK and the file path in the Matisse selection
        // extra.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, arrayListOf(file.path)))
    }

    @Test
    fun home13_guestIsSentToLogin() {
        val (main, _) = home()
        click(main, "商家入驻")
        // Without a token, the merchant entry sends the guest to login.
        assertEquals("com.lorlara.pxjs.module.login.ui.LoginActivity", startedName(main))
    }

    @Test
    fun home14_welfareAndH5Pages() {
        val (main, _) = home()
        click(main, "福利")
        val welfare = next(main, WelfareActivity::class.java)
        waitText(welfare, "员工福利")
        // The base URL with its trailing slash removed; the expected address below is baseUrl plus
        // the article path, so the page joins the two with a single slash.
        System.setProperty("app.h5Url", server.baseUrl.trimEnd('/'))
        WelfareActivity.aboutUs(main, "关于我们")
        val about = next(main, WelfareActivity::class.java)
        // Searches the container's view tree for the WebView that loads the page.
        val web = find(about.findViewById(R.id.container)) { it is android.webkit.WebView } as android.webkit.WebView
        assertEquals(server.baseUrl + "api/article/aboutUsH5", shadowOf(web).lastLoadedUrl)
        assertTrue(shows(about, "关于我们"))
    }

    @Test
    fun home15_entriesToOtherParts() {
        val (main, _) = home()
        click(main, "领券")
        assertEquals("com.lorlara.pxjs.module.mine.ui.CouponCenterActivity", startedName(main))
        // These three entries open their screens without a token.
        main.findViewById<android.view.View>(R.id.btnHomeGroup).performClick()
        assertEquals("com.lorlara.pxjs.module.group.ui.GroupListActivity", startedName(main))
        main.findViewById<android.view.View>(R.id.btnHomePromotion).performClick()
        assertEquals("com.lorlara.pxjs.module.group.ui.PromotionListActivity", startedName(main))
        // As a guest the message icon sends the user to login.
        main.findViewById<android.view.View>(R.id.ivMessage).performClick()
        assertEquals("com.lorlara.pxjs.module.login.ui.LoginActivity", startedName(main))
        login()
        // After login the same screen opens notifications, so the token is read at tap time, not
        // when the screen was built.
        main.findViewById<android.view.View>(R.id.ivMessage).performClick()
        assertEquals("com.lorlara.pxjs.module.mine.ui.SystemNotificationActivity", startedName(main))
    }
}
