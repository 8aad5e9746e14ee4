/*
 * Declares the product module's Retrofit endpoints, each returning an RxJava Observable of a
 * parsed response that ProductManager subscribes to. GET endpoints carry their parameters in the
 * query string. POST endpoints are form-encoded and send fields in the body. Every call except
 * commentList sends the token as a parameter.
 */
package com.lorlara.pxjs.module.product.model

import com.lorlara.lib.http.BaseApiService
import com.lorlara.lib.http.BaseResponse
import com.lorlara.pxjs.module.product.entity.CodeResponse
import com.lorlara.pxjs.module.product.entity.CommentListResponse
import com.lorlara.pxjs.module.product.entity.ProductResponse
import com.lorlara.pxjs.module.product.entity.RankProductResponse

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ProductApi: BaseApiService {

    /**
     * shareId defaults to 0, so callers with no sharer still send share_id=0 rather than omitting
     * it.
     */
    @GET("api/goods/goodsInfo")
    fun product(@Query("token") token: String, @Query("id") id: Int, @Query("share_id") shareId: Int = 0): Observable<ProductResponse>

    /**
     * id defaults to 0 but precedes required parameters, so a caller omitting it must name the
     * later arguments. is_default is sent as an int, which ProductManager derives from a Boolean.
     */
    @FormUrlEncoded
    @POST("api/user/saveAddress")
    fun addAddress(@Field("token") token: String
                           , @Field("id") id: Int = 0
                           ,@Field("consignee") consignee: String
                           ,@Field("gender") gender: Int
                           , @Field("mobile") mobile: String
                           , @Field("province") provinceId: Int
                           , @Field("city") cityId: Int
                           , @Field("district") districtId: Int
                           , @Field("address") address: String
                           , @Field("is_default") isDefault: Int
    ): Observable<BaseResponse>

    /**
     * goods_num carries the quantity to add, alongside the product id and item id.
     */
    @FormUrlEncoded
    @POST("api/cart/add")
    fun addCart(@Field("token") token: String,
                        @Field("goods_id") goodsId: Int,
                        @Field("item_id") itemId: Int,
                        @Field("goods_num") number: Int): Observable<BaseResponse>

    /**
     * goodsId is a Long here, while addCart takes an Int.
     */
    @FormUrlEncoded
    @POST("api/goods/collectGoods")
    fun collectProduct(@Field("token") token: String, @Field("goods_id") goodsId: Long): Observable<BaseResponse>

    /**
     * Results are paged: page selects the page and rows sets its size.
     */
    @GET("api/goods/rankList")
    fun rankProduct(@Query("token") token: String, @Query("cat_id") catId: Long, @Query("page") page: Int, @Query("rows") rows: Int): Observable<RankProductResponse>

    @GET("api/goods/comment")
    fun commentList(@Query("goods_id") goodsId: Long,
                    @Query("type") type: Int,
                    @Query("page") page: Int,
                    @Query("rows") rows: Int): Observable<CommentListResponse>

    /**
     * Shares its path with getUserQRCode; this variant adds goods_id.
     */
    @GET("api/common/getQrCode")
    fun getQRCode(@Query("token") token: String, @Query("goods_id") goodsId: Long): Observable<CodeResponse>

    /**
     * Same path as getQRCode, sending only the token and no goods_id.
     */
    @GET("api/common/getQrCode")
    fun getUserQRCode(@Query("token") token: String): Observable<CodeResponse>
}
