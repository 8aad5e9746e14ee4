package com.lorlara.lib.http

import com.lorlara.lib.base.QueryShippingResponse
import com.lorlara.lib.base.UploadResponse
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * Endpoints every module's Api shares. The first commit names no paths for these; api/common/upload
 * and api/common/queryShipping are this build's choice (README).
 */
interface BaseApiService {
    @Multipart
    @POST("api/common/upload")
    fun uploadPicture(@Part file: MultipartBody.Part): Observable<UploadResponse>

    /**
     * Same path as the single-file call. Each part in the list goes into one multipart request.
     */
    @Multipart
    @POST("api/common/upload")
    fun uploadPicture(@Part files: List<MultipartBody.Part>): Observable<UploadResponse>

    /**
     * Form-encoded, so the token travels as a body field next to the shipping fields.
     */
    @FormUrlEncoded
    @POST("api/common/queryShipping")
    fun queryShipping(
        @Field("token") token: String,
        @Field("shipping_no") shippingNo: String,
        @Field("shipping_code") shippingCode: String
    ): Observable<QueryShippingResponse>
}
