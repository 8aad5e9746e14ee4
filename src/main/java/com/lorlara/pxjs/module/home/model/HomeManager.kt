/*
 * Turns each HomeApi endpoint into a callback-style method that takes the same request values plus
 * a SubscribeListener. Each method builds the Observable from getApiService(), wraps the listener
 * in a new ResponseSubscribeListener, passes both to the inherited subscribe() and returns the
 * Disposable it gives back. HomeManager has no fields of its own, so any threading, state or error
 * handling comes from BaseManager and ResponseSubscribeListener. Nothing is sent until subscribe()
 * subscribes to the Observable, and the shown methods need no particular order among themselves.
 */
package com.lorlara.pxjs.module.home.model

import com.lorlara.lib.http.BaseManager
import com.lorlara.lib.http.BaseResponse
import com.lorlara.lib.http.ResponseSubscribeListener
import com.lorlara.lib.http.SubscribeListener
import com.lorlara.pxjs.module.home.entity.ApplyResponse
import com.lorlara.pxjs.module.home.entity.CategoryAllResponse
import com.lorlara.pxjs.module.home.entity.ConfigResponse
import com.lorlara.pxjs.module.home.entity.GuideDetailResponse
import com.lorlara.pxjs.module.home.entity.HomeResponse
import com.lorlara.pxjs.module.home.entity.HotGoodsResponse
import com.lorlara.pxjs.module.home.entity.MallCategoryResponse
import com.lorlara.pxjs.module.home.entity.MallResponse
import com.lorlara.pxjs.module.home.entity.MallShopResponse
import com.lorlara.pxjs.module.home.entity.MarketCateResponse
import com.lorlara.pxjs.module.home.entity.SearchProductResponse
import com.lorlara.pxjs.module.home.entity.ShareInfoResponse
import com.lorlara.pxjs.module.home.entity.ShopCategoryResponse
import com.lorlara.pxjs.module.home.entity.ShopFollowResponse
import com.lorlara.pxjs.module.home.entity.ShopResponse
import com.lorlara.pxjs.module.home.entity.TopDataResponse
import com.lorlara.pxjs.module.home.entity.TopProductResponse
import com.lorlara.pxjs.module.home.entity.VersionResponse
import com.lorlara.pxjs.module.home.entity.WelfareResponse

import io.reactivex.disposables.Disposable

/**
 * BaseManager gets HomeApi both as its type argument and as a class object, and getApiService()
 * yields the HomeApi whose methods are called below. Some wrappers have different names from the
 * endpoint they call (searchProduct, mallCategoryList, config, isApply), which matters when
 * tracing a request back to its endpoint.
 */
class HomeManager : BaseManager<HomeApi>(HomeApi::class.java) {

    //首页数据
    fun homeData(token: String, listener: SubscribeListener<HomeResponse>): Disposable {
        return subscribe(getApiService().homeData(token), ResponseSubscribeListener(listener))
    }

    //热卖商品分页
    fun hotGoods(token: String, page: Int, numb: Int, listener: SubscribeListener<HotGoodsResponse>): Disposable {
        // numb goes out as the rows query, so hotGoods(t, 2, 20, l) asks for page=2&rows=20.
        // topProduct, marketProduct and mallShopList use the same page/numb pairing.
        return subscribe(getApiService().hotGoods(token, page, numb), ResponseSubscribeListener(listener))
    }

    //精品首页数据
    fun topData(token: String, listener: SubscribeListener<TopDataResponse>): Disposable {
        // topData and marketData both deliver TopDataResponse, so one listener type can serve
        // either one. Only the endpoint they call is different.
        return subscribe(getApiService().topData(token), ResponseSubscribeListener(listener))
    }

    //精品商品展示
    fun topProduct(token: String, page: Int, numb: Int, listener: SubscribeListener<TopProductResponse>): Disposable {
        return subscribe(getApiService().topProduct(token, page, numb), ResponseSubscribeListener(listener))
    }

    //超市首页数据
    fun marketData(token: String, listener: SubscribeListener<TopDataResponse>): Disposable {
        return subscribe(getApiService().marketData(token), ResponseSubscribeListener(listener))
    }

    //超市商品展示
    fun marketProduct(token: String, page: Int, numb: Int, listener: SubscribeListener<TopProductResponse>): Disposable {
        return subscribe(getApiService().marketProduct(token, page, numb), ResponseSubscribeListener(listener))
    }

    //超市商品分类
    fun marketCate(token: String, catId: Int, listener: SubscribeListener<MarketCateResponse>): Disposable {
        // secondCate below returns the same MarketCateResponse type from a different endpoint.
        return subscribe(getApiService().marketCate(token, catId), ResponseSubscribeListener(listener))
    }

    //筛选商品
    fun searchProduct(token: String,
                      shopId: Int,
                      catId: Int,
                      shopCatId: Int,
                      sort: String,
                      asc: String,
                      type: Int,
                      searchKey: String,
                      page: Int,
                      numb: Int,
                      listener: SubscribeListener<SearchProductResponse>): Disposable {
        // The arguments are passed by position. shopId, catId, shopCatId, type, page and numb are
        // all Int, and sort, asc and searchKey are all String. Swapping two of the same type still
        // compiles but sends the wrong filter, so this order must stay the same as the
        // searchProductList declaration.
        return subscribe(getApiService().searchProductList(token, shopId, catId, shopCatId, sort, asc, type, searchKey, page, numb),
            ResponseSubscribeListener(listener))
    }

    //商品列表页商品一级分类
    fun categoryAll(listener: SubscribeListener<CategoryAllResponse>): Disposable {
        // Unlike most wrappers here, this one takes no token, so the request carries none.
        return subscribe(getApiService().categoryAll(), ResponseSubscribeListener(listener))
    }

    //美团列表页数据
    fun mallData(token: String, listener: SubscribeListener<MallResponse>): Disposable {
        return subscribe(getApiService().mallData(token), ResponseSubscribeListener(listener))
    }

    //美团列表页商户列表分页
    fun mallShopList(token: String, page: Int, numb: Int, listener: SubscribeListener<MallShopResponse>): Disposable {
        return subscribe(getApiService().mallShopList(token, page, numb), ResponseSubscribeListener(listener))
    }

    //美团列表页-分类商户列表分页
    fun mallCategoryList(token: String, catId: Int, type: Int, page: Int, numb: Int, listener: SubscribeListener<MallCategoryResponse>): Disposable {
        // catId, type, page and numb are all Int and passed by position, so their order must match
        // mallCategory exactly.
        return subscribe(getApiService().mallCategory(token, catId, type, page, numb), ResponseSubscribeListener(listener))
    }

    //商家首页
    fun shopDetail(token: String, shopId: Int, listener: SubscribeListener<ShopResponse>): Disposable {
        return subscribe(getApiService().shopDetail(token, shopId), ResponseSubscribeListener(listener))
    }

    //商家关注
    fun followShop(token: String, shopId: Int, listener: SubscribeListener<ShopFollowResponse>): Disposable {
        // This is a form POST, unlike the GET wrappers around it.
        return subscribe(getApiService().followShop(token, shopId), ResponseSubscribeListener(listener))
    }

    //商家分类
    fun shopCate(shopId: Int, listener: SubscribeListener<ShopCategoryResponse>): Disposable {
        return subscribe(getApiService().shopCate(shopId), ResponseSubscribeListener(listener))
    }

    //商家入驻
    fun merchantRegister(token: String,
                         name: String,
                         gender: Int,
                         age: String,
                         mobile: String,
                         reason: String,
                         license: String,
                         identifyFront: String,
                         identifyBack: String,
                         listener: SubscribeListener<BaseResponse>): Disposable {
        // Eight of the nine values are String and passed by position, so swapping age and mobile,
        // for example, still compiles. Keep this order equal to the HomeApi declaration.
        return subscribe(getApiService().merchantRegister(token, name, gender, age, mobile, reason, license, identifyFront, identifyBack)
            , ResponseSubscribeListener(listener))
    }

    //福利列表
    fun welfare(listener: SubscribeListener<WelfareResponse>): Disposable {
        return subscribe(getApiService().welfare(), ResponseSubscribeListener(listener))
    }

    //系统配置
    fun config(listener: SubscribeListener<ConfigResponse>): Disposable {
        // config() calls the endpoint method getConfig().
        return subscribe(getApiService().getConfig(), ResponseSubscribeListener(listener))
    }

    //版本更新
    fun getVersion(listener: SubscribeListener<VersionResponse>): Disposable {
        return subscribe(getApiService().getVersion(), ResponseSubscribeListener(listener))
    }

    //攻略查看详情
    fun guideDetail(id: Long, listener: SubscribeListener<GuideDetailResponse>): Disposable {
        // id is a Long and is sent as decimal text in the id query.
        return subscribe(getApiService().guideDetail(id), ResponseSubscribeListener(listener))
    }

    //用户分享商品
    fun shareInfo(token: String, id: Long, listener: SubscribeListener<ShareInfoResponse>): Disposable {
        return subscribe(getApiService().shareInfo(token, id), ResponseSubscribeListener(listener))
    }

    //二级分类
    fun secondCate(token: String, catId: Int, listener: SubscribeListener<MarketCateResponse>): Disposable {
        return subscribe(getApiService().secondCate(token, catId), ResponseSubscribeListener(listener))
    }

    //是否已申请商家
    fun isApply(token: String, listener: SubscribeListener<ApplyResponse>): Disposable {
        // The wrapper name isApply is different from the endpoint method isUserApply.
        return subscribe(getApiService().isUserApply(token), ResponseSubscribeListener(listener))
    }

    //绑定聊天ID
    fun bindChatId(token: String, chatId: String, listener: SubscribeListener<BaseResponse>): Disposable {
        // Like merchantRegister, this sends form fields and gives the listener a plain
        // BaseResponse.
        return subscribe(getApiService().bindChatId(token, chatId), ResponseSubscribeListener(listener))
    }
}
