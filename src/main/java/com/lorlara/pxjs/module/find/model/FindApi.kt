/*
 * Declares the Retrofit endpoints behind the find screens: listing and reading posts, paging,
 * posting and deleting comments, liking, listing related goods and publishing a post. Reads go out
 * as GET with query parameters and writes as form-encoded POST fields. Every call takes the token
 * first and returns an RxJava Observable that FindManager subscribes to.
 */
package com.lorlara.pxjs.module.find.model

import com.lorlara.lib.http.BaseApiService
import com.lorlara.lib.http.BaseResponse
import com.lorlara.pxjs.module.find.entity.AssociateProductResponse
import com.lorlara.pxjs.module.find.entity.BaseLikeResponse
import com.lorlara.pxjs.module.find.entity.FindArticleResponse
import com.lorlara.pxjs.module.find.entity.FindCommentResponse
import com.lorlara.pxjs.module.find.entity.FindListResponse

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface FindApi : BaseApiService {
    /**
     * The numb argument goes out under the name rows, next to page; the comment list endpoint
     * pairs them the same way.
     */
    @GET("api/find/index")
    fun findList(@Query("token") token: String, @Query("page") page: Int, @Query("rows") numb: Int): Observable<FindListResponse>

    @GET("api/find/detail")
    fun findArticleDetail(@Query("token") token: String, @Query("id") id: Int): Observable<FindArticleResponse>

    @GET("api/find/getCommentList")
    fun findArticleCommentList(
        @Query("token") token: String,
        @Query("id") id: Int,
        @Query("page") page: Int,
        @Query("rows") numb: Int
    ): Observable<FindCommentResponse>

    @FormUrlEncoded
    @POST("api/find/submitComment")
    fun commentCommit(
        @Field("token") token: String,
        @Field("id") id: Int,
        @Field("comment_id") commentId: Int,
        @Field("content") content: String
    ): Observable<BaseResponse>

    @FormUrlEncoded
    @POST("api/find/like")
    fun likeFind(
        @Field("token") token: String,
        @Field("id") id: Int,
        @Field("comment_id") commentId: Int,
        @Field("type") type: Int
    ): Observable<BaseLikeResponse>

    @FormUrlEncoded
    @POST("api/find/delComment")
    fun deleteComment(
        @Field("token") token: String,
        @Field("id") id: Int,
        @Field("comment_id") commentId: Int
    ): Observable<BaseLikeResponse>

    /**
     * A Kotlin caller that leaves searchKey out still sends search with an empty value, not no
     * parameter.
     */
    @GET("api/find/getRelationGoods")
    fun associateProductList(
        @Query("token") token: String,
        @Query("page") page: Int,
        @Query("rows") numb: Int,
        @Query("search") searchKey: String = ""
    ):Observable<AssociateProductResponse>

    /**
     * All images travel as one string field, and the goods id is a Long, unlike the Int ids used
     * elsewhere.
     */
    @FormUrlEncoded
    @POST("api/find/submit")
    fun publishArticle(
        @Field("token") token: String,
        @Field("content") content: String,
        @Field("images") images: String,
        @Field("goods_id") goodsId: Long
    ):Observable<BaseResponse>
}
