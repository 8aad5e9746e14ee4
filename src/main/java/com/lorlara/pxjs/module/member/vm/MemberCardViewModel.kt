/*
 * Backs the member card screens. Each public method starts one request through a home, order,
 * member or product manager. It hands the request a ViewModelSubscribeListener bound to one of the
 * LiveData fields and adds the returned Disposable to the inherited dispose container. Some
 * listeners override onSuccess to add paging flags, a UI position or an invite code to the
 * response before it is published. The three paged lists share one page counter. memberOrderPay
 * reads is_virtual, productUIEntity, inviteCode and the loaded default address, so these must be
 * in place before it is called.
 */
package com.lorlara.pxjs.module.member.vm

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.provider.MediaStore
import android.view.View

import androidx.lifecycle.MutableLiveData

import com.lorlara.lib.base.BaseApplication
import com.lorlara.lib.base.BaseViewModel
import com.lorlara.lib.http.BaseResponse
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.HttpResponseException
import com.lorlara.lib.http.ViewModelSubscribeListener
import com.lorlara.lib.utils.AccountManager
import com.lorlara.lib.utils.RxBus
import com.lorlara.pxjs.module.home.entity.HotGoodsResponse
import com.lorlara.pxjs.module.home.model.HomeManager
import com.lorlara.pxjs.module.home.ui.BackTabEvent
import com.lorlara.pxjs.module.member.entity.CheckResultResponse
import com.lorlara.pxjs.module.member.entity.DefaultAddressResponse
import com.lorlara.pxjs.module.member.entity.InterestEntity
import com.lorlara.pxjs.module.member.entity.MemberCardResponse
import com.lorlara.pxjs.module.member.entity.MemberIncomeResponse
import com.lorlara.pxjs.module.member.entity.MemberNewResponse
import com.lorlara.pxjs.module.member.entity.MemberProductListResponse
import com.lorlara.pxjs.module.member.entity.MemberProductResponse
import com.lorlara.pxjs.module.member.entity.MemberProductUIEntity
import com.lorlara.pxjs.module.member.entity.TeamListResponse
import com.lorlara.pxjs.module.member.entity.TeamResponse
import com.lorlara.pxjs.module.member.model.MemberManager
import com.lorlara.pxjs.module.mine.entity.UserCenterResponse
import com.lorlara.pxjs.module.order.entity.AddressDetailEntity
import com.lorlara.pxjs.module.order.entity.AddressListResponse
import com.lorlara.pxjs.module.order.entity.OrderPayResponse
import com.lorlara.pxjs.module.order.entity.UserBankBean
import com.lorlara.pxjs.module.order.model.OrderManager
import com.lorlara.pxjs.module.product.entity.CodeResponse
import com.lorlara.pxjs.module.product.entity.SaveViewResponse
import com.lorlara.pxjs.module.product.model.ProductManager
import com.lorlara.pxjs.utils.PayResult
import com.lorlara.pxjs.utils.ProvinceEntity
import com.lorlara.pxjs.utils.ProvinceListUtil
import com.lorlara.pxjs.utils.ProvinceUIData
import com.lorlara.pxjs.utils.SelectProvinceEntity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream

/**
 * Open, so screens can subclass it; it relies on the dispose container inherited from
 * BaseViewModel.
 */
open class MemberCardViewModel(application: Application) : BaseViewModel(application) {

    private val homeManager: HomeManager = HomeManager()

    private val orderManager: OrderManager = OrderManager()

    private val memberManager: MemberManager = MemberManager()

    /**
     * Despite its generic name, this ProductManager serves addAddress and getUserQRCode.
     */
    private val manager: ProductManager = ProductManager()


    /**
     * 支付订单
     */
    val payOrderLiveData = MutableLiveData<HttpResponse<OrderPayResponse>>()


    /**
     * 获取用户银行卡信息
     */
    val userBankLiveData = MutableLiveData<HttpResponse<UserBankBean>>()


    /**
     * 支付结果
     */
    private val payResultLiveData = MutableLiveData<PayResult>()


    /**
     * 获取会员权益卡
     */
    val memberCardLiveData = MutableLiveData<HttpResponse<MemberCardResponse>>()


    /**
     * 获取会员产品列表
     */
    val memberProductListLiveData = MutableLiveData<HttpResponse<MemberProductListResponse>>()

    /**
     * 会员商品详情
     */
    val memberProductLiveData = MutableLiveData<HttpResponse<MemberProductResponse>>()

    /**
     * Filled by memberNew().
     */
    val memberNewLiveData = MutableLiveData<HttpResponse<MemberNewResponse>>()

    /**
     * 获取默认收货地址
     */
    val defaultAddressLiveData = MutableLiveData<HttpResponse<DefaultAddressResponse>>()

    /**
     * 会员下单
     */
    val orderPayLiveData = MutableLiveData<HttpResponse<OrderPayResponse>>()


    /**
     * 切换会员开通fragment布局
     */
    val fragmentChangeLiveData = MutableLiveData<Boolean>()

    /**
     * 获取会员总收益
     */
    val totalIncomeLiveData = MutableLiveData<HttpResponse<MemberIncomeResponse>>()


    /**
     * 权益是否展开
     */
    val interestExpand = MutableLiveData<Boolean>()

    /**
     * 检查邀请码
     */
    val checkResultLiveData = MutableLiveData<HttpResponse<CheckResultResponse>>()

    /**
     * 获取会员信息
     */
    val userInfoLiveData = MutableLiveData<HttpResponse<UserCenterResponse>>()

    /**
     * 添加地址
     */
    val addAddressLiveData = MutableLiveData<HttpResponse<BaseResponse>>()


    /**
     * 获取热门商品列表
     */
    val hotGoodsLiveData = MutableLiveData<HttpResponse<HotGoodsResponse>>()


    /**
     * 获取我的团队
     */
    val teamLiveData = MutableLiveData<HttpResponse<TeamResponse>>()

    /**
     * 获取团队列表
     */
    val teamListLiveData = MutableLiveData<HttpResponse<TeamListResponse>>()

    /**
     * 用户地址列表
     */
    val addressListLiveData = MutableLiveData<HttpResponse<AddressListResponse>>()


    /**
     * 获取二维码
     */
    val qrCodeLiveData = MutableLiveData<HttpResponse<CodeResponse>>()


    /**
     * 保存View为图片
     */
    val saveViewLiveData = MutableLiveData<SaveViewResponse>()


    /**
     * Null until the first getProvinceFromAssets load delivers; only that callback assigns it.
     */
    var provinceList: List<ProvinceEntity>? = null
        private set

    /**
     * Rebuilt from provinceList in the same callback, but the public setter lets screens replace
     * it.
     */
    var provinceUIData: ProvinceUIData? = null

    /**
     * One-based page index shared by getHotGoods, getProductList and spreadList. It is advanced
     * only after a successful response, so mixing two of these lists without a restart or reset
     * continues from the other list's page.
     */
    private var page: Int = 1
    /**
     * Page size sent with every paged request; a response with fewer items than this is treated as
     * the last page.
     */
    private val numb: Int = 20
    val selectProvince = SelectProvinceEntity()

    // 邀请码
    var inviteCode: String? = null
    /**
     * When 1, memberOrderPay sends address id 0 and does not read the default address.
     */
    var is_virtual: Int = 0

    /**
     * Supplies product id, count and spec id to memberOrderPay; missing values are sent as 0.
     */
    var productUIEntity: MemberProductUIEntity? = null

    fun addAddress(address: AddressDetailEntity) {
        val disposable = manager.addAddress(
            AccountManager.getToken(), address,
            ViewModelSubscribeListener(addAddressLiveData)
        )
        dispose.add(disposable)
    }

    fun getProvinceFromAssets() {
        // Parses the province data on the io scheduler and delivers the list on the main thread,
        // where both province fields are assigned.
        val disposable = Observable.create<List<ProvinceEntity>> { emitter ->
            val context = getApplication<Application>() as Context
            val provinceList = ProvinceListUtil.getProvinceList(context)
            emitter.onNext(provinceList)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                this.provinceList = list
                // Here provinceList is the property assigned on the line above, so it is non-null
                // at this point.
                this.provinceUIData = ProvinceListUtil.getProvinceUIList(provinceList!!)
            }, { e ->
                e.printStackTrace()
            })
        dispose.add(disposable)
    }


    //支付订单
    fun payOrder(
        token: String, orderId: Long, orderSignNumber: String,
        payType: String, bank_id: String, item_id: String = "", uiPosition: Int = 0, isGroup: Boolean = false
    ) {
        // Copies uiPosition into the response data before publishing, so the observer knows which
        // row started the payment.
        val o = object : ViewModelSubscribeListener<OrderPayResponse>(payOrderLiveData) {
            override fun onSuccess(resp: OrderPayResponse) {
                resp.data.uiPosition = uiPosition
                super.onSuccess(resp)
            }
        }
        // Group orders go through groupPayOrder, which takes neither bank_id nor item_id.
        val disposable = if (!isGroup)
            orderManager.payOrder(token, orderId, orderSignNumber, payType, bank_id, item_id, o)
        else
            orderManager.groupPayOrder(token, orderId, orderSignNumber, payType, o)
        dispose.add(disposable)
    }

    /**
     * Returns the same LiveData it fills, so a caller can start the request and observe it in one
     * step.
     */
    fun userBank(): MutableLiveData<HttpResponse<UserBankBean>> {
        val listener = ViewModelSubscribeListener<UserBankBean>(userBankLiveData)
        val disposable = orderManager.userBank(listener)
        dispose.add(disposable)
        return userBankLiveData
    }

    /**
     * 获取用户地址列表
     */
    fun addressList(token: String): MutableLiveData<HttpResponse<AddressListResponse>> {
        val disposable =
            memberManager.addressList(token, ViewModelSubscribeListener(addressListLiveData))
        dispose.add(disposable)
        return addressListLiveData
    }

    /**
     * 获取会员激活卡
     */
    fun getMemberCard(token: String, loadProduct: Boolean = false) {
        // Reshapes the card data before publishing; on a 401 it also tells other screens to go
        // back.
        val o = object : ViewModelSubscribeListener<MemberCardResponse>(memberCardLiveData) {
            override fun onSuccess(resp: MemberCardResponse) {
                resp.data?.cardInfo?.let {
                    if (it.interest.isNotEmpty()) {
                        // The cast assumes the parsed interest list is mutable. With three
                        // interests the list becomes four entries, the last a type-1, expanded
                        // InterestEntity with an empty argument.
                        val list = it.interest as MutableList<InterestEntity>
                        val e = InterestEntity("")
                        e.itemType = 1
                        e.expand = true
                        list.add(e)
                    }
                }
                super.onSuccess(resp)
                // The product list is only requested after the card has been published, and then
                // always from page 1.
                if (loadProduct)
                    getProductList(token, true)
            }

            override fun onFailure(throwable: Throwable) {
                // Posts BackTabEvent on RxBus for a 401 HTTP failure before the normal failure
                // handling runs.
                if (throwable is HttpResponseException && throwable.code == 401)
                    RxBus.post(BackTabEvent())
                super.onFailure(throwable)
            }

        }
        val disposable = memberManager.memberCard(
            token, o
        )
        dispose.add(disposable)
    }

    fun memberNew() {
        val disposable = memberManager.memberNew(
            AccountManager.getToken(), ViewModelSubscribeListener(memberNewLiveData)
        )
        dispose.add(disposable)
    }

    /**
     * 获取热门商品列表
     */
    fun getHotGoods(token: String, restart: Boolean = false) {
        val o = object : ViewModelSubscribeListener<HotGoodsResponse>(hotGoodsLiveData) {
            override fun onSuccess(resp: HotGoodsResponse) {
                // Example: page 1 returns 20 items, giving hasMore true and loadMore false, and
                // page becomes 2. The next call returns 7 items, giving hasMore false and loadMore
                // true.
                resp.hasMore = resp.data.size >= numb
                resp.loadMore = page > 1
                super.onSuccess(resp)
                // Incremented after super.onSuccess, so loadMore describes the page just
                // delivered, not the next one.
                page++
            }
        }
        // The reset happens before the request is built, so the request asks for page 1.
        if (restart) {
            page = 1
        }
        val disposable = homeManager.hotGoods(
            token, page, numb, o
        )
        dispose.add(disposable)
    }

    /**
     * 获取会员商品列表
     */
    fun getProductList(token: String, restart: Boolean = false) {
        // Same paging rules as getHotGoods, using the same page counter.
        val o = object : ViewModelSubscribeListener<MemberProductListResponse>(memberProductListLiveData) {
            override fun onSuccess(resp: MemberProductListResponse) {
                resp.hasMore = resp.data.size >= numb
                resp.loadMore = page > 1
                super.onSuccess(resp)
                page++
            }
        }
        if (restart) page = 1
        val disposable = memberManager.memberProductList(
            token, page, numb, o
        )
        dispose.add(disposable)
    }

    /**
     * 会员商品详情
     */
    fun memberProductDetail(productId: Long) {
        // Result goes to memberProductLiveData; the token comes from AccountManager, not from the
        // caller.
        val disposable = memberManager.memberProduct(
            AccountManager.getToken(), productId, ViewModelSubscribeListener(memberProductLiveData)
        )
        dispose.add(disposable)
    }

    /**
     * 获取默认收货地址
     */
    fun defaultAddress() {
        // memberOrderPay later reads this response's data id, so this must succeed first for
        // non-virtual products.
        val disposable = memberManager.defaultAddress(
            AccountManager.getToken(), ViewModelSubscribeListener(defaultAddressLiveData)
        )
        dispose.add(disposable)
    }


    /**
     * 返回支付结果
     */
    fun payResult(): MutableLiveData<PayResult> {
        // Relays PayResult events posted on RxBus to payResultLiveData on the main thread.
        val disposable = RxBus.toObservable(PayResult::class.java)
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                payResultLiveData.value = it
            }, {
                it.printStackTrace()
                // An error in the event stream is turned into a failed PayResult carrying the
                // throwable's message, or an empty string.
                payResultLiveData.value = PayResult(false, it.message ?: "")
            })
        dispose.add(disposable)
        return payResultLiveData
    }


    /**
     * 会员订单支付
     */
    fun memberOrderPay(payType: String) {
        // Precondition: for non-virtual products, defaultAddressLiveData must already hold data
        // with an id, because the value is force-unwrapped below.
        val addressId = if (is_virtual == 1) 0
        else defaultAddressLiveData.value?.response?.data?.id

        // A missing product field is sent as 0 and a missing invite code as an empty string.
        val disposable = memberManager.memberOrderPay(
            AccountManager.getToken(),
            productUIEntity?.productId ?: 0L, productUIEntity?.productNumber ?: 0,
            productUIEntity?.specId ?: 0L, addressId!!.toLong(), payType, inviteCode ?: "",
            ViewModelSubscribeListener(orderPayLiveData)
        )
        dispose.add(disposable)
    }

    /**
     * 获取会员总收益
     */
    fun totalIncome() {
        val disposable = memberManager.totalIncome(
            AccountManager.getToken(),
            ViewModelSubscribeListener(totalIncomeLiveData)
        )
        dispose.add(disposable)
    }

    /**
     * 检查邀请码
     */
    fun checkCode(code: String, uiEntity: MemberProductUIEntity) {
        // Attaches the checked code and the product entity to the response, so the observer can
        // continue the order with both.
        val o = object : ViewModelSubscribeListener<CheckResultResponse>(checkResultLiveData) {
            override fun onSuccess(resp: CheckResultResponse) {
                resp.uiEntity = uiEntity
                resp.inviteCode = code
                super.onSuccess(resp)
            }
        }
        val disposable = memberManager.checkCode(
            AccountManager.getToken(), code, o
        )
        dispose.add(disposable)
    }

    /**
     * Publishes the user-center data to userInfoLiveData.
     */
    fun userCenter() {
        val disposable = memberManager.userCenter(
            AccountManager.getToken(), ViewModelSubscribeListener(userInfoLiveData)
        )
        dispose.add(disposable)
    }

    fun myTeam() {
        // Publishes the team summary to teamLiveData.
        val disposable = memberManager.myTeam(
            AccountManager.getToken(), ViewModelSubscribeListener(teamLiveData)
        )
        dispose.add(disposable)
    }

    fun spreadList(type: Int, isReset: Boolean = false) {
        // Same paging rules as getHotGoods; type is passed through unchanged and no token is sent.
        val o = object : ViewModelSubscribeListener<TeamListResponse>(teamListLiveData) {
            override fun onSuccess(resp: TeamListResponse) {
                resp.hasMore = resp.data.size >= numb
                resp.loadMore = page > 1
                super.onSuccess(resp)
                page++
            }
        }
        // isReset plays the role restart has in the other paged loaders.
        if (isReset) page = 1
        val disposable = memberManager.spreadList(type, page, numb, o)
        dispose.add(disposable)
    }

    /**
     * 保存View为图片
     */
    fun saveView2Picture(view: View, share2WeChat: Boolean = false) {
        // Draws the view into an RGB_565 bitmap on the io scheduler and writes it as a quality-100
        // JPEG to the public Downloads directory. It then inserts the image into MediaStore and
        // posts the file path together with share2WeChat.
        val disposable = Observable.create<Bitmap> { emitter ->
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.RGB_565)
            val canvas = Canvas(bitmap)
            view.draw(canvas)
            emitter.onNext(bitmap)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io()).subscribe({ bitmap ->
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            // The file name is the current time in milliseconds followed by .jpg, so each save
            // writes a new file.
            val fileName = System.currentTimeMillis().toString() + ".jpg"
            val file = File(dir, fileName)
            FileOutputStream(file).use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                // The bitmap is freed right after encoding; the steps after it use only the file.
                bitmap.recycle()
                it.flush()
                // Inserts the image into MediaStore using the file's absolute path and name.
                MediaStore.Images.Media.insertImage(
                    BaseApplication.INSTANCE.contentResolver,
                    file.absolutePath, file.name, null
                )

                // postValue is used because this callback runs on the io thread.
                saveViewLiveData.postValue(SaveViewResponse(file.path, share2WeChat))
            }
        }, { e ->
            e.printStackTrace()
        })
        dispose.add(disposable)
    }

    /**
     * Publishes the user's QR code response to qrCodeLiveData.
     */
    fun getUserQRCode() {
        val disposable = manager.getUserQRCode(
            AccountManager.getToken(), ViewModelSubscribeListener(qrCodeLiveData)
        )
        dispose.add(disposable)
    }


}
