/*
 * Declares the Retrofit endpoints for the group list, the promotion list, the group product detail
 * and collecting a goods item. The two list calls take the same token, page and rows query
 * parameters and both return GroupListResponse. Every call returns an Rx Observable that does
 * nothing until it is subscribed, which GroupManager does. Collecting a goods item is the only
 * POST, and it sends its fields form-encoded.
 */
package com.lorlara.pxjs.module.group.model

import com.lorlara.lib.http.BaseApiService
import com.lorlara.lib.http.BaseResponse
import com.lorlara.pxjs.module.group.entity.GroupListResponse
import com.lorlara.pxjs.module.product.entity.ProductResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * GroupManager passes this interface's class to BaseManager and obtains an instance through
 * getApiService().
 */
interface GroupApi : BaseApiService {

    //拼团
    @GET("api/group/index")
    fun getGroup(
        @Query("token") token: String,
        @Query("page") page: Int,
        @Query("rows") numb: Int
    ): Observable<GroupListResponse>

    //获取推广列表
    @GET("api/goods/promotionList")
    fun getPromotion(
        @Query("token") token: String,
        @Query("page") page: Int,
        @Query("rows") numb: Int
    ): Observable<GroupListResponse>

    //获取拼团详情
    @GET("api/group/goods")
    fun getProduct(
        @Query("token") token: String,
        @Query("id") id: String,
        @Query("share_id") shareId: Int = 0
    ): Observable<ProductResponse>

    //收藏商品
    @POST("api/goods/collectGoods")
    @FormUrlEncoded
    fun collectProduct(
        @Field("token") token: String,
        @Field("goods_id") goodsId: Long
    ): Observable<BaseResponse>
}
