/*
 * Declares the cart-screen HTTP endpoints as a Retrofit interface, each returning an RxJava
 * Observable of its response type. The two GET calls send the token as a query parameter, and the
 * two form-encoded POST calls send it as a form field. CartManager is what invokes these methods.
 */
package com.lorlara.pxjs.module.cart.model

import com.lorlara.lib.http.BaseApiService
import com.lorlara.lib.http.BaseResponse
import com.lorlara.pxjs.module.cart.entity.CartNumberChangeResponse
import com.lorlara.pxjs.module.cart.entity.CartResponse
import com.lorlara.pxjs.module.home.entity.HotGoodsResponse

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface CartApi : BaseApiService {

    @GET("api/cart/index")
    fun getCart(
        @Query("token") token: String
    ): Observable<CartResponse>

    /**
     * Paged request: page selects the page and numb is sent as rows, the page size.
     */
    @GET("api/index/hotGoods")
    fun hotGoods(
        @Query("token") token: String,
        @Query("page") page: Int,
        @Query("rows") numb: Int
    ): Observable<HotGoodsResponse>

    @FormUrlEncoded
    @POST("api/cart/changeNum")
    fun changeCartNumber(
        @Field("token") token: String,
        @Field("cart_id") cartId: Long,
        @Field("goods_num") number: Int
    ): Observable<CartNumberChangeResponse>

    /**
     * All ids to delete go in one cart_ids string field.
     */
    @FormUrlEncoded
    @POST("api/cart/delete")
    fun deleteCart(
        @Field("token") token: String,
        @Field("cart_ids") cartIds: String
    ): Observable<BaseResponse>

}
