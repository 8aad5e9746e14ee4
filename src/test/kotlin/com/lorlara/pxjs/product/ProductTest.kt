package com.lorlara.pxjs.product

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonArray
import com.lorlara.pxjs.R
import com.lorlara.pxjs.ShopTestBase
import com.lorlara.pxjs.module.home.ui.MainActivity
import com.lorlara.pxjs.module.mine.ui.SystemNotificationActivity
import com.lorlara.pxjs.module.mine.ui.VisitLogActivity
import com.lorlara.pxjs.module.order.ui.OrderSubmitActivity
import com.lorlara.pxjs.module.product.ui.ProductCommentListActivity
import com.lorlara.pxjs.module.product.ui.ProductDetailActivity
import com.lorlara.pxjs.module.product.ui.ProductLicenceActivity
import com.lorlara.pxjs.module.product.ui.ProductRankActivity
import com.lorlara.pxjs.module.product.ui.ProductShareActivity
import com.lorlara.pxjs.module.product.ui.ShareFriendActivity
import com.lorlara.pxjs.module.product.ui.WatcherActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.ByteArrayOutputStream
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import shopstub.cartOf
import shopstub.goodsById
import shopstub.shopById

class ProductTest : ShopTestBase() {

    /**
     * A getter, so each use fetches the current test application rather than keeping one from
     * construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Opens the detail page as the home lists do and waits for the goods to show. */
    private fun openDetail(id: Int = 101): ProductDetailActivity {
        // The static starter only records the intent on the application's shadow. `follow` builds
        // the screen from the next started intent taken from that queue.
        ProductDetailActivity.normalProduct(app, id)
        val screen = follow<ProductDetailActivity>(shadowOf(app).nextStartedActivity)
        // The name stays empty until the goods reply has been bound, so a non-empty name marks the
        // load as done. Every test clicks only after this.
        waitUntil(message = "goods shown") { screen.findViewById<TextView>(R.id.tvProductName).text.isNotEmpty() }
        return screen
    }

    /**
     * Reads the content of whichever popup was shown last, so each new menu or sheet must be
     * fetched again after the click that opens it.
     */
    private fun popup(): View = shadowOf(app).latestPopupWindow.contentView

    /**
     * `performClick` returns true only when a click listener ran, so a view with no listener fails
     * the test here instead of passing silently.
     */
    private fun click(root: View, id: Int) = assertTrue(root.findViewById<View>(id).performClick())

    /**
     * Gson's `add` replaces an existing "images" member of the goods record. This must run before
     * `openDetail` for the page to use the new list.
     */
    private fun images(id: Int, vararg urls: String) {
        server.goodsById(id)!!.add("images", JsonArray().apply { urls.forEach { add(it) } })
    }

    @Test
    fun prod1_detailShowsPriceSpecCommentAndShop() {
        val screen = openDetail()
        val shown = texts(screen)
        assertTrue(shown.contains("红富士苹果"))
        assertTrue(shown.contains("规格:5斤"))
        assertTrue(shown.contains("鲜果小铺"))
        // The price is checked with `contains`, since it is shown together with other text in the
        // same view.
        assertTrue(shown.any { it.contains("19.90") })
        assertTrue(shown.contains("苹果很甜，包装完好"))
        assertTrue(shown.contains("品市销售排行榜NO.1"))
    }

    @Test
    fun prod2_pickASpecAndAddToCart() {
        // The returned user is kept so the cart lines stored under that user's id can be read at
        // the end.
        val user = server.userByToken(login())!!
        val screen = openDetail()
        click(screen.window.decorView, R.id.btnNotMemberCart)
        settle() // the shown popup lays out its spec lists on the next frame
        val spec = popup()
        val values = spec.findViewById<RecyclerView>(R.id.rvProductSpec)
        // second value of the only spec: 10斤
        val second = (values.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.rvSpec))
            .findViewHolderForAdapterPosition(1)!!.itemView
        // Position 1 in the inner spec list picks item 1012 instead of the default 1011.
        second.performClick()
        // Raises the count from 1 to 2, giving the expected number 2 below.
        click(spec, R.id.tvPlus)
        click(spec, R.id.btnCart)
        waitUntil(message = "added") { ShadowToast.getTextOfLatestToast() == "已加入购物车" }
        // `single()` fails if the add created no line or more than one.
        val line = server.cartOf(user.id).single()
        assertEquals(listOf(101, 1012, 2), listOf(line.goodsId, line.itemId, line.number))
    }

    @Test
    fun prod3_buyNowOpensOrderSubmitWithTheChosenSpec() {
        login()
        val screen = openDetail()
        click(screen.window.decorView, R.id.btnNotMemberBuyNow)
        // Buying at once without touching the popup sends the default spec 1011 and count 1 in the
        // intent extras checked below.
        click(popup(), R.id.btnBuy)
        val next = nextStarted(screen)!!
        assertEquals(OrderSubmitActivity::class.java.name, next.component!!.className)
        assertEquals(101, next.getIntExtra("goodsId", 0))
        assertEquals(1011, next.getIntExtra("specId", 0))
        assertEquals(1, next.getIntExtra("goodsNum", 0))
    }

    @Test
    fun prod4_favouriteAndUnfavourite() {
        login()
        val screen = openDetail()
        // Favouriting is shown by this view's text, which switches between "收藏" and "已收藏" once the
        // server replies.
        val collect = screen.findViewById<TextView>(R.id.ivCollectionProduct)
        assertEquals("收藏", collect.text.toString())
        collect.performClick()
        waitUntil(message = "collected") { collect.text.toString() == "已收藏" }
        collect.performClick()
        waitUntil(message = "uncollected") { collect.text.toString() == "收藏" }
        // The cancel toast is checked only after the text has switched back, so it is already
        // shown by then.
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast())
    }

    // a screen tall enough that all three comment rows are laid out
    @Config(qualifiers = "h1000dp")
    @Test
    fun prod5_commentsByType() {
        val screen = openDetail()
        click(screen.window.decorView, R.id.tvCommentMore)
        val list = follow<ProductCommentListActivity>(nextStarted(screen)!!)
        waitUntil(message = "all comments") { texts(list).contains("有几个坏的") }
        assertTrue(texts(list).containsAll(listOf("苹果很甜，包装完好", "个头一般")))
        // Jumps to the pager's fourth page without animation. The wait below then requires "差评" to
        // show and the "个头一般" comment to be gone.
        list.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.vpCommentList).setCurrentItem(3, false)
        waitUntil(message = "bad comments only") { texts(list).contains("差评") && !texts(list).contains("个头一般") }
    }

    @Test
    fun prod6_rankingOfTheCategory() {
        val screen = openDetail()
        click(screen.window.decorView, R.id.btnProductRank)
        val rank = follow<ProductRankActivity>(nextStarted(screen)!!)
        waitUntil(message = "ranking") { texts(rank).contains("红富士苹果") }
    }

    @Test
    fun prod7_shareALinkToWeChat() {
        // the link share uses the first image as its thumbnail
        images(101, server.baseUrl + "img/a.png")
        val screen = openDetail()
        click(screen.window.decorView, R.id.ivMore)
        click(popup(), R.id.viewCollection)
        val share = popup()
        // The share sheet shows the share earning of the goods.
        assertTrue(texts(share).any { it.contains("分享赚1.00元哦") })
        click(share, R.id.tvShareWx)
        // no WeChat on the test device: the share stops at the SDK's install check
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast())
    }

    // the saved posters are decoded again for the gallery, which needs real image data
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun prod8_posterWithQrCodeSavedAllAndSentToWeChat() {
        login()
        images(101, server.baseUrl + "img/a.png", server.baseUrl + "img/b.png")
        val screen = openDetail()
        click(screen.window.decorView, R.id.ivMore)
        click(popup(), R.id.viewCollection)
        click(popup(), R.id.tvShareQRCode)
        val poster = follow<ProductShareActivity>(nextStarted(screen)!!)
        waitUntil(message = "posters") { poster.findViewById<ViewPager>(R.id.vpShare).adapter?.count == 2 }
        // The permission is granted after the poster screen opens and before the save click that
        // needs it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // the device's gallery: the media store takes the two inserted images
        (1..3).forEach { n ->
            shadowOf(app.contentResolver).registerOutputStreamSupplier(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/$n")) { ByteArrayOutputStream() }
        }
        click(poster.window.decorView, R.id.tvShareSaveAll)
        waitUntil(message = "saved") { ShadowToast.getTextOfLatestToast() == "图片已保存" }
        // "发送微信" saves the poster on show, then hands on to WeChat
        ShadowToast.reset()
        click(poster.window.decorView, R.id.tvShareWeChat)
        waitUntil(message = "sent to WeChat") { ShadowToast.getTextOfLatestToast() == "请先安装微信" }
    }

    @Test
    fun prod9_copyTheShareTextSaveThePicturesThenOpenWeChat() {
        // A three-byte temp file whose file URI becomes the goods' main image, so the one-key save
        // reads a local file.
        val picture = java.io.File.createTempFile("apple", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        server.goodsById(101)!!.addProperty("image", Uri.fromFile(picture).toString())
        val screen = openDetail()
        click(screen.window.decorView, R.id.tvShareDetail)
        val friend = follow<ShareFriendActivity>(nextStarted(screen)!!)
        assertTrue(texts(friend).contains("红富士苹果"))
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(friend.window.decorView, R.id.tvShareOneKey)
        val clip = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The one-key share first copies the goods name to the clipboard, before the save
        // finishes.
        assertEquals("红富士苹果", clip.primaryClip!!.getItemAt(0).text.toString())
        // The share popup only shows once the pictures are saved, so this wait orders the save
        // before the click on the moments button.
        waitUntil(message = "saved, then the popup") { shadowOf(app).latestPopupWindow?.isShowing == true }
        click(popup(), R.id.tvShareCircle)
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun prod10_imageViewerOpensAtTheIndexAndClosesOnTap() {
        images(101, server.baseUrl + "img/a.png", server.baseUrl + "img/b.png")
        val screen = openDetail()
        val banner = screen.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.bannerProduct)
        // A ViewPager2's first child is its internal RecyclerView. The wait lasts until the holder
        // for the second image exists, which means it has been laid out.
        waitUntil(message = "banner") { (banner.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(1) != null }
        (banner.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val intent = nextStarted(screen)!!
        // The viewer gets the clicked banner position (1) as its starting index, and its pager
        // opens there.
        assertEquals(1, intent.getIntExtra("index", -1))
        val viewer = follow<WatcherActivity>(intent)
        val pager = viewer.findViewById<View>(R.id.watcher) as com.lorlara.pxjs.widget.watcher.ImageWatcher
        assertEquals(1, pager.currentPosition)
        // Back on the viewer finishes the activity instead of only stepping back inside it.
        viewer.onBackPressed()
        assertTrue(viewer.isFinishing)
    }

    @Test
    fun prod11_serviceGuaranteesAndLicence() {
        // Goods 101 belongs to shop 1, so the licence image set on that shop is the one the
        // qualification button leads to.
        server.shopById(1)!!.addProperty("businessicence_img", server.baseUrl + "img/licence.png")
        val screen = openDetail()
        click(screen.window.decorView, R.id.tvProductService)
        waitUntil(message = "services") { texts(popup()).contains("七天无理由") }
        click(screen.window.decorView, R.id.btnQualification)
        assertEquals(ProductLicenceActivity::class.java.name, nextStarted(screen)!!.component!!.className)
    }

    @Test
    fun prod12_moreMenuGoesHomeAndToFootprints() {
        val screen = openDetail()
        click(screen.window.decorView, R.id.ivMore)
        // Each menu entry is clicked on a freshly opened menu, because the previous click started
        // another screen.
        click(popup(), R.id.viewHome)
        assertEquals(MainActivity::class.java.name, nextStarted(screen)!!.component!!.className)
        // The footprint and message entries are checked while logged in. Only the home entry runs
        // logged out.
        login()
        click(screen.window.decorView, R.id.ivMore)
        click(popup(), R.id.viewShare)
        assertEquals(VisitLogActivity::class.java.name, nextStarted(screen)!!.component!!.className)
        click(screen.window.decorView, R.id.ivMore)
        click(popup(), R.id.viewMessage)
        assertEquals(SystemNotificationActivity::class.java.name, nextStarted(screen)!!.component!!.className)
        // a logged-in caller's visit is recorded: the footprints list holds the goods
        openDetail(102)
        // Opening goods 102 while logged in records a visit, and the first page of the visit log
        // then holds that goods id.
        assertTrue(post("api/user/visitLog", "page" to "1").contains("\"goods_id\":102"))
    }

    @Test
    fun prod13_cardCodeAndAddressPopupsCheckTheirFields() {
        val host = openDetail()
        var code: String? = null
        // The pay window is built directly on the detail screen as its host, not opened through a
        // page button.
        val pay = com.lorlara.pxjs.module.product.popup.BankPayWindow(host)
        pay.setOnSureCallback(object : com.lorlara.pxjs.module.product.popup.OnPaySureCallback {
            override fun onSureCallback(mobile_verify_code: String) { code = mobile_verify_code }
        })
        pay.show()
        pay.findViewById<View>(R.id.tvSure).performClick()
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast())
        // The code is entered with spaces around it. The callback receives it trimmed, and the
        // window then closes.
        pay.findViewById<TextView>(R.id.etCode).text = " 123456 "
        pay.findViewById<View>(R.id.tvSure).performClick()
        assertEquals("123456", code)
        assertFalse(pay.isShowing)

        var saved: com.lorlara.pxjs.module.order.entity.AddressDetailEntity? = null
        // Name and mobile alone are not enough: with no area picked, the save button gives the
        // city toast.
        val address = com.lorlara.pxjs.module.product.popup.AddressPopupWindow(host) {}
        address.setOnAddressSureCallback(object : com.lorlara.pxjs.module.product.popup.OnAddressSureCallback {
            override fun onAddressSureCallback(selectSpec: com.lorlara.pxjs.module.order.entity.AddressDetailEntity) { saved = selectSpec }
        })
        address.show()
        address.findViewById<TextView>(R.id.etAddressName).text = "张三"
        address.findViewById<TextView>(R.id.etAddressMobile).text = "13800000002"
        address.findViewById<View>(R.id.btnAddAddress).performClick()
        assertEquals("请选择城市！", ShadowToast.getTextOfLatestToast())
        // The area text joins the three names with no separator. The entity saved afterwards
        // carries the three ids 44, 4401 and 440106.
        address.setCity(com.lorlara.pxjs.utils.SelectProvinceEntity(44, "广东", 4401, "广州", 440106, "天河"))
        assertEquals("广东广州天河", address.findViewById<TextView>(R.id.tvAddressArea).text.toString())
        address.findViewById<TextView>(R.id.etAddressDetailArea).text = "1号"
        address.findViewById<View>(R.id.btnAddAddress).performClick()
        assertEquals(listOf(44, 4401, 440106), listOf(saved!!.province, saved!!.city, saved!!.district))
    }

    @Test
    fun addCartNeedsLoginAndRespectsStock() {
        val screen = openDetail()
        click(screen.window.decorView, R.id.btnNotMemberCart)
        // Logged out, the cart button opens the login screen instead of the spec popup.
        assertEquals("com.lorlara.pxjs.module.login.ui.LoginActivity", nextStarted(screen)!!.component!!.className)
        login()
        click(screen.window.decorView, R.id.btnNotMemberCart)
        val spec = popup()
        // The stock of the default spec is 60, so typing 61 makes the field reset itself to 60 and
        // show the stock toast.
        spec.findViewById<TextView>(R.id.etNum).text = "61"
        assertEquals("60", spec.findViewById<TextView>(R.id.etNum).text.toString())
        assertEquals("超出库存", ShadowToast.getTextOfLatestToast())
        spec.findViewById<TextView>(R.id.etNum).text = "0"
        // A count of 0 is refused in the popup before any request is sent.
        click(spec, R.id.btnCart)
        assertEquals("请输入购买数量", ShadowToast.getTextOfLatestToast())
        // The server checks stock too: an empty line plus 61 is more than 60.
        assertTrue(post("api/cart/add", "goods_id" to "101", "item_id" to "1011", "goods_num" to "61").contains("库存不足"))
        // Goods 101 has specs, so an add without `item_id` is refused.
        assertTrue(post("api/cart/add", "goods_id" to "101", "goods_num" to "1").contains("请选择规格"))
    }

    @Test
    fun favouriteAndPosterNeedLogin() {
        val screen = openDetail()
        click(screen.window.decorView, R.id.ivCollectionProduct)
        assertEquals("com.lorlara.pxjs.module.login.ui.LoginActivity", nextStarted(screen)!!.component!!.className)
        // Logged out, both favouriting and the poster QR code get code 401 from the server.
        assertTrue(post("api/goods/collectGoods", "goods_id" to "101").contains("\"code\":401"))
        assertTrue(post("api/common/getQrCode", "goods_id" to "101").contains("\"code\":401"))
        // An unknown goods id does not give a reply with code 1.
        assertFalse(post("api/goods/goodsInfo", "id" to "999").contains("\"code\":1"))
    }
}
