/*
 * Runs the refund, undo and return-shipping requests for one order item and reports each result
 * through its own LiveData. Every request reads the order and goods ids from the shared `entity`,
 * so the caller must fill it first. Each method picks the group or regular `OrderManager` endpoint
 * from `isGroup`, and registers the returned `Disposable` with `getDispose()`. A refund submission
 * first uploads its pictures one at a time, stores the joined URLs in `entity.images`, and only
 * then sends the refund.
 */
package com.lorlara.pxjs.module.order.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.lorlara.lib.base.BaseViewModel
import com.lorlara.lib.base.UploadResponse
import com.lorlara.lib.http.BaseResponse
import com.lorlara.lib.http.HttpResponse
import com.lorlara.lib.http.HttpResponseStatus
import com.lorlara.lib.http.ResponseSubscribeListener
import com.lorlara.lib.http.SubscribeListener
import com.lorlara.lib.http.ViewModelSubscribeListener
import com.lorlara.pxjs.module.find.entity.FindPictureEntity
import com.lorlara.pxjs.module.order.entity.DeliveryEntity
import com.lorlara.pxjs.module.order.entity.DeliveryResponse
import com.lorlara.pxjs.module.order.entity.RefundDetailResponse
import com.lorlara.pxjs.module.order.entity.RefundGoodsResponse
import com.lorlara.pxjs.module.order.model.OrderManager
import io.reactivex.disposables.Disposable

class RefundViewModel(application: Application) : BaseViewModel(application) {

    private val orderManager = OrderManager()

    val refundGoodsLiveData = MutableLiveData<HttpResponse<RefundGoodsResponse>>()
    val refundSubmitLiveData = MutableLiveData<HttpResponse<BaseResponse>>()
    val refundDetailLiveData = MutableLiveData<HttpResponse<RefundDetailResponse>>()
    val refundUndoLiveData = MutableLiveData<HttpResponse<BaseResponse>>()
    val deliveryListLiveData = MutableLiveData<HttpResponse<DeliveryResponse>>()
    val submitDeliveryListLiveData = MutableLiveData<HttpResponse<BaseResponse>>()

    /**
     * Shared input for every request: the callers fill in ids, type, reason and description, and
     * `uploadPicture` writes `images` before `submitRefund` reads it.
     */
    val entity = RefundUIEntity()
    /**
     * Must be set before `submitDelivery`; while it is null, an empty courier code is sent.
     */
    var deliveryEntity: DeliveryEntity? = null

    fun refundGoods(token: String, isGroup: Boolean = false) {
        val listener = ViewModelSubscribeListener(refundGoodsLiveData)
        val dispose = if (isGroup) {
            orderManager.groupRefundGoods(token, entity.orderId, entity.goodsId, listener)
        } else {
            orderManager.refundGoods(token, entity.orderId, entity.goodsId, listener)
        }
        // The subscription is collected in the `getDispose()` container, keeping it reachable from
        // the view model after the call returns.
        dispose.also { getDispose().add(it) }
    }

    fun refundSubmit(token: String, images: List<FindPictureEntity>, isGroup: Boolean = false) {
        // Starting at index 0 begins the upload chain, which calls `submitRefund` only after every
        // upload succeeds; the upload and the submit both report to `refundSubmitLiveData`.
        uploadPicture(images, 0, token, isGroup)
    }

    fun refundDetail(token: String, isGroup: Boolean = false) {
        val listener = ViewModelSubscribeListener(refundDetailLiveData)
        val dispose = if (isGroup) {
            orderManager.groupRefundDetail(token, entity.orderId, entity.goodsId, listener)
        } else {
            // Only the regular detail request sends `refundId`; the group variant identifies the
            // refund by order and goods id alone.
            orderManager.refundDetail(token, entity.refundId, entity.orderId, entity.goodsId, listener)
        }
        dispose.also { getDispose().add(it) }
    }

    fun refundUndo(token: String, isGroup: Boolean = false) {
        val listener = ViewModelSubscribeListener(refundUndoLiveData)
        val dispose = if (isGroup) {
            orderManager.groupRefundUndo(token, entity.orderId, entity.goodsId, listener)
        } else {
            orderManager.refundUndo(token, entity.orderId, entity.goodsId, listener)
        }
        dispose.also { getDispose().add(it) }
    }

    fun deliveryList() {
        val listener = ViewModelSubscribeListener(deliveryListLiveData)
        // Takes no token and has no group variant; the result is the list that `deliveryEntity` is
        // chosen from.
        orderManager.deliveryList(listener).also { getDispose().add(it) }
    }

    fun submitDelivery(token: String, shippingNo: String, isGroup: Boolean = false) {
        val listener = ViewModelSubscribeListener(submitDeliveryListLiveData)
        val dispose = if (isGroup) {
            // Both variants send the same fields, with the courier code taken from
            // `deliveryEntity`.
            orderManager.groupSubmitDelivery(
                token,
                entity.orderId,
                entity.goodsId,
                deliveryEntity?.code ?: "",
                shippingNo,
                listener
            )
        } else {
            orderManager.submitDelivery(
                token,
                entity.orderId,
                entity.goodsId,
                deliveryEntity?.code ?: "",
                shippingNo,
                listener
            )
        }
        dispose.also { getDispose().add(it) }
    }

    // Uploads the pictures one after another, then submits the refund with the comma-joined upload URLs
    fun uploadPicture(images: List<FindPictureEntity>, index: Int, token: String, isGroup: Boolean = false) {
        // Ends the chain and submits when the list is empty, the index has passed the last index,
        // or the current picture has no local file path; a blank path stops the chain instead of
        // skipping ahead.
        if (images.isEmpty() || index > images.lastIndex || images[index].pictureFilePath.isNullOrBlank()) {
            // Only pictures with `itemType` 1 contribute a URL. For example, two uploaded pictures
            // with URLs a and b build "a,b,", and the trailing comma is then trimmed to give
            // "a,b".
            var urls = ""
            images.forEach {
                if (it.itemType == 1) {
                    urls += it.uploadUrl + ","
                }
            }
            // When no picture has `itemType` 1, `urls` stays empty and nothing is trimmed, so an
            // empty `images` string is submitted.
            if (urls.isNotEmpty()) {
                // Removes only the final character, which is the trailing comma.
                urls = urls.removeRange(urls.lastIndex, urls.length)
            }
            entity.images = urls
            submitRefund(token, isGroup)
        } else {
            object : SubscribeListener<UploadResponse> {
                /**
                 * Runs once per picture upload, so observers of `refundSubmitLiveData` can receive
                 * START several times before the final result.
                 */
                override fun onStart() {
                    refundSubmitLiveData.postValue(HttpResponse<BaseResponse>().apply {
                        status = HttpResponseStatus.Status.START
                    })
                }

                override fun onSuccess(resp: UploadResponse) {
                    // The returned URL is kept on the picture itself, because the join step later
                    // reads it from `images` rather than from the responses.
                    images[index].uploadUrl = resp.data?.url
                    // The next upload starts only after this one succeeds, so the pictures upload
                    // strictly in order.
                    uploadPicture(images, index + 1, token, isGroup)
                }

                /**
                 * A failure ends the chain: no later picture is uploaded and `submitRefund` is
                 * never called, so the screen sees a FAILURE on the submit channel instead.
                 */
                override fun onFailure(throwable: Throwable) {
                    throwable.printStackTrace()
                    refundSubmitLiveData.postValue(HttpResponse<BaseResponse>().apply {
                        status = HttpResponseStatus.Status.FAILURE
                        exception = ResponseSubscribeListener.handleThrowable(throwable)
                    })
                }

            }.also {
                // The branch condition has already ruled out a null or blank path for this index
                // before the path is passed to the upload.
                orderManager.uploadPicture(images[index].pictureFilePath!!, it).also { getDispose().add(it) }
            }
        }
    }

    private fun submitRefund(token: String, isGroup: Boolean = false) {
        val listener = ViewModelSubscribeListener(refundSubmitLiveData)
        val dispose = if (isGroup) {
            // A null reason, description or images value is sent as an empty string in either
            // variant.
            orderManager.groupRefundSubmit(
                token,
                entity.orderId,
                entity.goodsId,
                entity.type,
                entity.goodsStatus,
                entity.reason ?: "",
                entity.desc ?: "",
                entity.images ?: "",
                listener
            )
        } else {
            orderManager.refundSubmit(
                token,
                entity.orderId,
                entity.goodsId,
                entity.type,
                entity.goodsStatus,
                entity.reason ?: "",
                entity.desc ?: "",
                entity.images ?: "",
                listener
            )
        }

        dispose.also { getDispose().add(it) }
    }
}
