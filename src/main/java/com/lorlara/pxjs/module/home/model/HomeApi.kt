/*
 * Declares the HTTP endpoints for the home, supermarket, featured goods, mall, shop, merchant
 * application and common configuration features as a Retrofit service interface, where each method
 * returns an RxJava Observable of a typed response. Retrofit builds each request from the
 * annotations: the @GET methods put every argument into the URL query string, and the three
 * @FormUrlEncoded @POST methods send theirs as form fields in the body. The interface holds no
 * state. HomeManager gets an implementation through BaseManager and wraps each call, so a new
 * endpoint added here also needs a wrapper there to be reachable that way.
 */
package com.lorlara.pxjs.module.home.model

import com.lorlara.lib.http.BaseApiService
import com.lorlara.lib.http.BaseResponse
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

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Because the methods return Observable rather than Call, the Retrofit instance that creates this
 * interface needs an RxJava 2 call adapter, and each request runs only when its Observable is
 * subscribed, again on every new subscription. All parameters are non-null Kotlin types, and
 * Retrofit leaves out a query or field only when its value is null, so every declared key is
 * always sent, including each filter of searchProductList. Int and Long values are sent as decimal
 * text, so page 2 with rows 10 becomes page=2&rows=10. merchantRegister sends its image values as
 * plain form strings, not file parts.
 */
interface HomeApi : BaseApiService {

    //首页数据
    @GET("api/index/index")
    fun homeData(@Query("token") token: String) : Observable<HomeResponse>

    //热卖商品分页
    @GET("api/index/hotGoods")
    fun hotGoods(@Query("token") token: String, @Query("page") page: Int, @Query("rows") numb: Int) : Observable<HotGoodsResponse>

    //超市首页数据
    @GET("api/index/supermarket")
    fun marketData(@Query("token") token: String) : Observable<TopDataResponse>

    //超市商品展示
    @GET("api/index/smHotGoods")
    fun marketProduct(@Query("token") token: String, @Query("page") page: Int, @Query("rows") rows: Int) : Observable<TopProductResponse>

    //精品首页数据
    @GET("api/index/sharpGoods")
    fun topData(@Query("token") token: String) : Observable<TopDataResponse>

    //精品商品展示
    @GET("api/index/sharpHotGoods")
    fun topProduct(@Query("token") token: String, @Query("page") page: Int, @Query("rows") rows: Int) : Observable<TopProductResponse>

    //超市商品分类
    @GET("api/index/smCategory")
    fun marketCate(@Query("token") token: String, @Query("cat_id") catId: Int) : Observable<MarketCateResponse>

    //筛选商品
    @GET("api/goods/goodsList")
    fun searchProductList(@Query("token") token: String,
                          @Query("shop_id") shopId: Int,
                          @Query("cat_id") catId: Int,
                          @Query("shop_cat_id") shopCatId: Int,
                          @Query("sort") sort: String,
                          @Query("sort_asc") asc: String,
                          @Query("type") type: Int,
                          @Query("search") searchKey: String,
                          @Query("page") page: Int,
                          @Query("rows") rows: Int) : Observable<SearchProductResponse>

    //商品列表页商品一级分类
    @GET("api/goods/categoryList")
    fun categoryAll(): Observable<CategoryAllResponse>

    //美团列表页数据
    @GET("api/index/mall")
    fun mallData(@Query("token") token: String): Observable<MallResponse>

    //美团列表页商户列表分页
    @GET("api/index/mallRecommendShops")
    fun mallShopList(@Query("token") token: String, @Query("page") page: Int, @Query("rows") rows: Int): Observable<MallShopResponse>

    //美团列表页-分类商户列表分页
    @GET("api/index/mallCategory")
    fun mallCategory(@Query("token") token: String, @Query("cat_id") catId: Int, @Query("type") type: Int, @Query("page") page: Int, @Query("rows") rows: Int): Observable<MallCategoryResponse>

    //商家首页
    @GET("api/shops/index")
    fun shopDetail(@Query("token") token: String, @Query("shop_id") shopId: Int): Observable<ShopResponse>

    //商家关注
    @FormUrlEncoded
    @POST("api/shops/collect")
    fun followShop(@Field("token") token: String, @Field("shop_id") shopId: Int): Observable<ShopFollowResponse>

    //商家分类
    @GET("api/shops/categoryList")
    fun shopCate(@Query("shop_id") shopId: Int): Observable<ShopCategoryResponse>

    //商家入驻
    @FormUrlEncoded
    @POST("api/shops/apply")
    fun merchantRegister(@Field("token") token: String,
                         @Field("name") name: String,
                         @Field("gender") gender: Int,
                         @Field("age") age: String,
                         @Field("mobile") mobile: String,
                         @Field("apply_desc") reason: String,
                         @Field("businessicence_img") license: String,
                         @Field("card_front_img") identifyFront: String,
                         @Field("card_back_img") identifyBack: String): Observable<BaseResponse>

    //福利列表
    @GET("api/welfare/index")
    fun welfare(): Observable<WelfareResponse>

    //系统配置
    @GET("api/common/sysConfig")
    fun getConfig(): Observable<ConfigResponse>

    //版本更新
    @GET("api/common/getVersion")
    fun getVersion(): Observable<VersionResponse>

    //攻略查看详情
    @GET("api/article/detail")
    fun guideDetail(@Query("id") id: Long): Observable<GuideDetailResponse>

    //用户分享商品
    @GET("api/goods/shareInfo")
    fun shareInfo(@Query("token") token: String, @Query("id") id: Long): Observable<ShareInfoResponse>

    //二级分类
    @GET("api/goods/secondCategory")
    fun secondCate(@Query("token") token: String, @Query("cat_id") catId: Int): Observable<MarketCateResponse>

    //用户是否申请商家
    @GET("api/shops/checkApply")
    fun isUserApply(@Query("token") token: String): Observable<ApplyResponse>

    //绑定聊天ID
    @FormUrlEncoded
    @POST("api/user/bindChatId")
    fun bindChatId(@Field("token") token: String, @Field("chat_id") chatId: String): Observable<BaseResponse>
}
