/*
 * Shows a membership product page for the id passed through `start`, filling a banner, price,
 * name, an HTML description WebView and member-dependent button and title texts from the view
 * model's product-detail result. Tapping submit opens a spec popup. Confirming a spec builds a
 * `MemberProductUIEntity` with a total price, then loads the address list. With addresses it goes
 * to payment, either directly or through an invite-code popup. With none, it shows an inline
 * address form whose area comes from a three-level picker. `product`, `uiEntity`, `is_virtual` and
 * `selectCity` are written by these callbacks and read by later observers with `!!`, so the spec
 * confirmation must happen before an address-add or code-check result arrives.
 */
package com.lorlara.pxjs.module.member.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.contrarywind.interfaces.IPickerViewData
import com.lorlara.lib.base.ViewModelActivity
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.lib.widget.ClearEditText
import com.lorlara.lib.widget.TitleBar
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.find.adapter.FindBannerAdapter
import com.lorlara.pxjs.module.member.entity.MemberProductEntity
import com.lorlara.pxjs.module.member.entity.MemberProductUIEntity
import com.lorlara.pxjs.module.member.popup.MemberInvitePopupWindow
import com.lorlara.pxjs.module.member.vm.MemberCardViewModel
import com.lorlara.pxjs.module.order.entity.AddressDetailEntity
import com.lorlara.pxjs.module.product.popup.ProductSpecPopupWindow
import com.lorlara.pxjs.module.product.ui.WatcherActivity
import com.lorlara.pxjs.utils.SelectProvinceEntity
import com.lorlara.pxjs.utils.WebViewUtils
import com.youth.banner.Banner
import com.lorlara.pxjs.module.product.entity.SpecPriceEntity
import java.math.BigDecimal
import razerdp.util.KeyboardUtils

class MemberProductActivity : ViewModelActivity<MemberCardViewModel>() {

    companion object {
        val PRODUCT_ID = "product"
        /**
         * The id is read back in `initData` with `getLongExtra`, which yields 0 when the extra is
         * missing.
         */
        fun start(context: Context,productId:Long){
            val intent = Intent(context,MemberProductActivity::class.java)
                .putExtra(PRODUCT_ID, productId)
            context.startActivity(intent)
        }
    }
    private lateinit var banner: Banner<String, FindBannerAdapter>

    /**
     * Stays null until the picker is confirmed, and the add-address button does nothing while it
     * is null.
     */
    var selectCity: SelectProvinceEntity? = null
    private val option by lazy {
        // The callback uses `v` as the province index, `op1` as the city index and `op2` as the
        // area index; `op3` is ignored. For example, `v`=2, `op1`=0 and `op2`=3 pick the third
        // province, its first city and that city's fourth area. The choice is written both into
        // `viewModel.selectProvince` and into a new `selectCity`.
        OptionsPickerBuilder(this) { v, op1, op2, op3 ->
            viewModel.provinceList?.let {
                val provinceData = it[v]
                val cityData = it[v].cityList[op1]
                val areaData = it[v].cityList[op1].areaList[op2]
                viewModel.selectProvince.apply {
                    provinceId = provinceData.provinceId
                    provinceName = provinceData.provinceName
                    cityId = cityData.cityId
                    cityName = cityData.cityName
                    areaId = areaData.id
                    areaName = areaData.areaName
                }
                selectCity = SelectProvinceEntity(provinceData.provinceId,provinceData.provinceName,cityData.cityId,cityData.cityName,areaData.id,areaData.areaName)
                findViewById<TextView>(R.id.tvAddressArea).text =
                    provinceData.provinceName + cityData.cityName + areaData.areaName
            }
        }
            .build<IPickerViewData>()
    }
    /**
     * Both are set only in the spec-popup callback, and the address and pay observers dereference
     * them with `!!`.
     */
    var uiEntity: MemberProductUIEntity? = null
    var product: MemberProductEntity? = null
    override fun getLayoutResId(): Int =R.layout.activity_member_product

    /**
     * Province data is requested from assets first. The area field opens the picker only once
     * `provinceUIData` exists, and it closes the soft keyboard first so the picker is not hidden
     * behind it.
     */
    override fun initData() {
        viewModel.getProvinceFromAssets()
        findViewById<TextView>(R.id.tvAddressArea)?.setOnClickListener {
            viewModel.provinceUIData?.let {
                if (KeyboardUtils.isOpen()) {
                    KeyboardUtils.close(this)
                }
                option.setPicker(it.provinceUIList, it.cityUIList, it.areaUIList)
                option.show()
            }
        }
        viewModel.memberProductDetail(intent.getLongExtra(PRODUCT_ID,0))
    }

    override fun setViewModel(): MemberCardViewModel  = ViewModelProvider(
        this, ViewModelProvider.AndroidViewModelFactory(application)
    ).get(MemberCardViewModel::class.java)

    override fun statusTitleBar(): View = findViewById<TitleBar>(R.id.titleMemberProduct)

    /**
     * Built on the application context and lazily created. It is attached to the container in
     * `initUI` and detached in `onDestroy`.
     */
    private val webViewMember: WebView by lazy { WebView(applicationContext) }

    /**
     * Copied from the chosen goods in the spec callback and passed on when a checked invite code
     * leads to payment.
     */
    var is_virtual: Int = 0

    /**
     * Built lazily on the first submit tap, so the spec data is read from `memberProductLiveData`
     * once, at that moment.
     */
    private val productSpecPopupWindow: ProductSpecPopupWindow by lazy {
        val productSpec = ProductSpecPopupWindow(this,{ specId, buyCount ->
            productSpecPopupWindow.dismiss()
            viewModel.memberProductLiveData.value?.response?.data?.let {
                product = it
                val goods = it.goods
                goods?.let {
                    is_virtual = goods.is_virtual
                    // `select` is null when no spec price has the chosen id. In that case the
                    // goods image, the default spec name and the goods price are used instead.
                    val select = goods.specPrice.firstOrNull { spec ->  spec.id == specId }
                    // The total is unit price times count in `BigDecimal`: price "99.90" and count
                    // 3 give "299.70".
                    uiEntity = MemberProductUIEntity(
                        goods.id,
                        goods.goodsName,
                        select?.specImage ?: goods.image ?: "",
                        select?.keyName ?: getString(R.string.default_spec_value),
                        (specId ?: 0).toLong(),
                        select?.price ?: goods.price,
                        buyCount,
                        BigDecimal(select?.price?: goods.price).multiply(BigDecimal(buyCount)).toString()
                    )

                    // The observer is attached only when the returned LiveData has none, so
                    // repeated spec confirmations do not stack observers on it.
                    viewModel.addressList(AccountManager.token).takeUnless { it.hasObservers() }?.observe(this, Observer {
                        handlerResponseStatus(it.status, it.statusTip)
                        when(it.status){
                            HttpResponseStatus.Status.SUCCESS -> {
                                // A SUCCESS status with no data is read as an empty list, so the
                                // address form shows.
                                val addressList = it.response?.data.orEmpty()
                                if(addressList.size>0){
                                    // With `isInvite` set, payment starts with an empty code.
                                    // Otherwise the popup's code is checked through `checkCode`,
                                    // whose result arrives in `checkResultLiveData`; an empty code
                                    // goes straight to payment.
                                    if(product!!.isInvite){
                                        MemberPayActivity.start(this, uiEntity!!,"",goods.is_virtual)
                                    }else{
                                        MemberInvitePopupWindow(this ) { invCode->
                                            if(invCode.length>0){
                                                viewModel.checkCode(invCode,uiEntity!!)
                                            }else{
                                                MemberPayActivity.start(this, uiEntity!!,invCode,goods.is_virtual)
                                            }
                                        }.showPopupWindow()
                                    }

                                }else{
                                    // no saved address yet: show the address form
                                    findViewById<LinearLayout>(R.id.llpopup).visibility = View.VISIBLE
                                }

                            }
                            else -> {}
                        }
                    })
                }
            }
        },{
                // The price and dispatch-fee callback takes no action.
                price, dispatchFee ->
        })

        viewModel.memberProductLiveData.value?.response?.data?.goods?.let {
            productSpec.setPlaceholder(it.image ?: "")
            // Goods without spec prices get one synthetic `SpecPriceEntity`. Its market price
            // falls back to "0.0", its stock to 0 and its image to the first goods image or "".
            if(it.specPrice.isNotEmpty()){
                productSpec.initData(it.spec.toMutableList(),it.specPrice)
            }else{

                val spec = SpecPriceEntity(0,"0","默认",
                    it.marketPrice ?: "0.0","",it.price,it.storeCount ?: 0,
                    it.images?.let{
                        if(it.isNotEmpty())it[0] else ""
                    } ?:"" )
                productSpec.setEmptyData(spec)
            }
        }
        productSpec
    }

    override fun initUI() {

        // Requires a picked area in `selectCity`. It hides the form and submits the typed name,
        // mobile and detail with the picked ids, sending gender code 1 when the male button is
        // checked and 2 otherwise. The result is handled by `addAddressLiveData` in
        // `initViewModel`.
        findViewById<TextView>(R.id.btnAddAddress).setOnClickListener{
            selectCity?.let { city ->
                findViewById<LinearLayout>(R.id.llpopup).visibility = View.GONE
                viewModel?.let{

                    it.addAddress(
                        AddressDetailEntity(
                            0,
                            findViewById<ClearEditText>(R.id.etAddressName).text!!.toString(),
                            findViewById<ClearEditText>(R.id.etAddressMobile).text!!.toString(),
                            "",
                            city.provinceId,
                            city.cityId,
                            city.areaId,
                            findViewById<ClearEditText>(R.id.etAddressDetailArea).text!!.toString(),
                            true,
                            if (findViewById<AppCompatRadioButton>(R.id.btnMale).isChecked) 1 else 2
                        )
                    )
                }

            }
        }

        banner = findViewById<Banner<String, FindBannerAdapter>>(R.id.bannerMember).apply {
            // Registering the activity as lifecycle observer lets the banner follow the activity's
            // lifecycle.
            addBannerLifecycleObserver(this@MemberProductActivity)
                .setAdapter(FindBannerAdapter(this@MemberProductActivity))
        }
        WebViewUtils.initWebView(webViewMember)
        WebViewUtils.addWebView2Container(webViewMember,findViewById<FrameLayout>(R.id.container))

        // A tapped image opens the viewer with only that URL at index 0; null or empty URLs are
        // ignored.
        WebViewUtils.addImageClickListener(webViewMember){imgUrl->
            if(!imgUrl.isNullOrEmpty()){
                WatcherActivity.open(this, arrayListOf(imgUrl), 0)
            }
        }

        findViewById<TextView>(R.id.tvMemberName).apply {
            val param = this.layoutParams as ConstraintLayout.LayoutParams
            // The name view's circle-constraint radius is set to half the screen width.
            param.circleRadius = ScreenUtil.getScreenWidth(this@MemberProductActivity)/2
        }

        // Must be set before the scroll listener runs, since it is the divisor in the alpha
        // calculation.
        maxScrollHeight = ScreenUtil.getScreenWidth(this)
        // fade the title bar in while scrolling through the first screen width
        findViewById<NestedScrollView>(R.id.scrollMember).setOnScrollChangeListener {
                _, _, scrollY, _, _ ->
                if(scrollY <= maxScrollHeight){
                    // With a screen width of 1080 and `scrollY` 540, 540/1080*255 = 127.5,
                    // truncated to alpha 127. Past one screen width the bar is fully opaque.
                    val alpha = (scrollY.toFloat() / maxScrollHeight.toFloat() * 255).toInt()
                    findViewById<TitleBar>(R.id.titleMemberProduct).setBackgroundColor(Color.argb(alpha,239,214,184))
                }else{
                    findViewById<TitleBar>(R.id.titleMemberProduct).setBackgroundColor(Color.argb(255,239,214,184))
                }
        }

        findViewById<TextView>(R.id.tvMemberSubmit).setOnClickListener {
            // Switches the popup into its member mode before every show.
            productSpecPopupWindow.setMemberChoose()
            productSpecPopupWindow.showPopupWindow()
        }

    }
    private var maxScrollHeight = 0
    override fun initViewModel() {
        // Payment starts only when the response carries both `uiEntity` and `inviteCode`, using
        // the `is_virtual` saved by the spec callback.
        viewModel.checkResultLiveData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            when(it.status){
                HttpResponseStatus.Status.SUCCESS ->{
                    it.response?.let {
                        if(null != it.uiEntity && it.inviteCode !=null){
                            MemberPayActivity.start(this, it.uiEntity!!,it.inviteCode!!,is_virtual)

                        }
                    }
                }else ->{}
            }
        })
        viewModel.addAddressLiveData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            when(it.status){
                HttpResponseStatus.Status.SUCCESS ->{
                    // Repeats the pay-or-invite branch of the address-list success path, now that
                    // the new address exists.
                    if(product!!.isInvite){
                        MemberPayActivity.start(this, uiEntity!!,"",product!!.goods!!.is_virtual)
                    }else{
                        MemberInvitePopupWindow(this ) { invCode->
                            if(invCode.length>0){
                                viewModel.checkCode(invCode,uiEntity!!)
                            }else{
                                MemberPayActivity.start(this, uiEntity!!,invCode,product!!.goods!!.is_virtual)
                            }
                        }.showPopupWindow()
                    }
                }else ->{}
            }
        })
        viewModel.memberProductLiveData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            when(it.status){
                HttpResponseStatus.Status.SUCCESS ->{
                    val data = it.response?.data
                    data?.let { memberProduct ->
                        banner.setDatas(memberProduct.goods?.images?: ArrayList()).start()
                        memberProduct.goods?.let{
                            findViewById<TextView>(R.id.tvMemberPrice).text = SpanUtil.setMoneySymbol(it.price)
                            findViewById<TextView>(R.id.tvMemberName).text = it.goodsName
                            WebViewUtils.loadFullScreenHtml(webViewMember,it.goodsContent)

                            // Members see the invite hint formatted with `reward` and the invite
                            // title; others see the buy label and the register title.
                            findViewById<TextView>(R.id.tvMemberSubmit).text = if(memberProduct.isMember){
                                getString(R.string.member_invite_hint).format(memberProduct.reward)
                            }else{
                                getString(R.string.member_buy)
                            }
                            findViewById<TitleBar>(R.id.titleMemberProduct).setTitleTextContent(
                                if(memberProduct.isMember)getString(R.string.member_invite_title)
                                else getString(R.string.member_register))
                        }
                    }

                }else ->{}
            }
        })
    }

    override fun onDestroy() {
        // The WebView is detached from its container before `super.onDestroy()` runs.
        WebViewUtils.removeWebView(webViewMember,findViewById<FrameLayout>(R.id.container))
        super.onDestroy()
    }
}
