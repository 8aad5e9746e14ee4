/*
 * Uploads each product's chosen pictures one product at a time and stores the returned URL on that
 * product's comment. Once every product is done, it submits the comments for the order. Progress
 * goes to submitEvaluateLiveData: a START state as each upload begins, and a FAILURE state that
 * ends the chain. The screen must fill uiEntity before calling uploadPicture, because the upload
 * callbacks write image URLs back into it.
 */
package com.lorlara.pxjs.module.order.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.google.gson.GsonBuilder
import com.lorlara.lib.base.BaseViewModel
import com.lorlara.lib.base.UploadResponse
import com.lorlara.lib.http.BaseResponse
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.http.ResponseSubscribeListener
import com.lorlara.lib.http.SubscribeListener
import com.lorlara.lib.http.ViewModelSubscribeListener
import com.lorlara.pxjs.module.find.entity.FindPictureEntity
import com.lorlara.pxjs.module.order.model.OrderManager

class EvaluateViewModel(application: Application) : BaseViewModel(application) {

    private val orderManager = OrderManager()

    val submitEvaluateLiveData = MutableLiveData<HttpResponse<BaseResponse>>()

    val uiEntity = EvaluateUiEntity()

    var orderId = 0L

    /**
     * Starts the chain at product 0, so an empty product list goes straight to submission.
     */
    fun uploadPicture(token: String, orderId: Long, isGroup: Boolean = false) {
        uploadPictureRecursion(0, token, orderId, isGroup)
    }

    // Uploads the pictures of each product in turn, then submits all comments
    private fun uploadPictureRecursion(
        index: Int,
        token: String,
        orderId: Long,
        isGroup: Boolean = false
    ) {
        // A product with an empty image list is skipped, and submission starts after the last
        // product.
        if (index < uiEntity.products.size) {
            val imageList = uiEntity.products[index].comment.imageList
            // Each listener captures its own index, so the next product's upload begins only after
            // this one succeeds.
            val listener = object : SubscribeListener<UploadResponse> {
                override fun onStart() {
                    val response = HttpResponse<BaseResponse>()
                    response.status = HttpResponseStatus.Status.START
                    submitEvaluateLiveData.postValue(response)
                }

                override fun onSuccess(resp: UploadResponse) {
                    // If the response has no URL, images is set to an empty string rather than
                    // null.
                    uiEntity.products[index].comment.images = resp.data?.url ?: ""
                    uploadPictureRecursion(index + 1, token, orderId, isGroup)
                }

                // Nothing here calls the next step, so later products are not uploaded and no
                // comment is submitted.
                override fun onFailure(throwable: Throwable) {
                    throwable.printStackTrace()
                    val response = HttpResponse<BaseResponse>()
                    response.status = HttpResponseStatus.Status.FAILURE
                    response.exception = ResponseSubscribeListener.handleThrowable(throwable)
                    submitEvaluateLiveData.postValue(response)
                }
            }
            val list = mutableListOf<FindPictureEntity>()
            list.addAll(imageList)
            val uploadList = mutableListOf<String>()
            for (item in list) {
                // Only picture-type items with a non-empty file path are uploaded, and their paths
                // go together in one request per product.
                if (item.itemType == FindPictureEntity.TYPE_PIC) {
                    val picturePath = item.pictureFilePath
                    if (!picturePath.isNullOrEmpty()) {
                        uploadList.add(picturePath)
                    }
                }
            }
            if (uploadList.isNotEmpty()){
                val disposable = orderManager.uploadPicture(uploadList, listener)
                // The disposable is tracked in dispose alongside this view model's other requests.
                dispose.add(disposable)
            }else {
                uploadPictureRecursion(index + 1, token, orderId, isGroup)
            }
        } else {
            val list = mutableListOf<EvaluateUICommentEntity>()
            for (item in uiEntity.products) {
                list.add(item.comment)
            }
            // Only the comment fields marked @Expose are written to the JSON.
            val comment = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(list)
            // A normal order sends all comments as one JSON string, while a group order sends the
            // fields of a single comment.
            if (!isGroup) {
                submitEvaluate(token, orderId, comment)
            } else {
                groupSubmitEvaluate(token, orderId, list)
            }
        }
    }

    private fun submitEvaluate(token: String, orderId: Long, comment: String) {
        val listener = ViewModelSubscribeListener(submitEvaluateLiveData)
        val disposable = orderManager.submitEvaluate(token, orderId, comment, listener)
        dispose.add(disposable)
    }

    private fun groupSubmitEvaluate(
        token: String,
        orderId: Long,
        paramsList: MutableList<EvaluateUICommentEntity>
    ) {
        val listener = ViewModelSubscribeListener(submitEvaluateLiveData)
        // With no comments, nothing is sent and no state is posted to the live data.
        if (paramsList.size == 0) {
            return
        }
        // Only the first comment is used, and its fields are passed one by one instead of as JSON.
        val params = paramsList[0]
        val disposable = orderManager.groupSubmitEvaluate(
            token,
            orderId,
            params.goodsId,
            params.goodsRank,
            params.content,
            params.images,
            listener
        )
        dispose.add(disposable)
    }

}
