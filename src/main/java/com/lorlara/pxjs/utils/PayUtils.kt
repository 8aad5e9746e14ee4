/*
 * Starts payments through two SDKs and keeps no state between calls. aliPay runs the blocking
 * payV2 call away from the main thread and turns its resultStatus into the success or failure
 * callback. It returns a Disposable so the caller can stop delivery of the result. wxPay checks
 * that WeChat is installed, registers the app, and sends a signed PayReq built from a WXPayEntity.
 */
package com.lorlara.pxjs.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context

import com.lorlara.lib.utils.ToastUtil
import com.lorlara.pxjs.R
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import com.alipay.sdk.app.PayTask

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

@SuppressLint("CheckResult")
object PayUtils
{
    //region 支付宝支付
    fun aliPay(activity: Activity, orderInfo: String, onSuccess: () -> Unit, onFailure: (String) -> Unit): Disposable
    {
        // payV2 blocks, so it runs on the io scheduler and its result map is observed on the main
        // thread, where the callbacks may touch the UI.
        return Observable.just(orderInfo).map { info ->
            val payTask = PayTask(activity)
            return@map payTask.payV2(info, true)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ result ->
            //处理结果
            when (result["resultStatus"])
            {
                AliPayResult.SUCCESS.code ->
                    onSuccess()
                // Each known failure status passes on the SDK's memo text and falls back to that
                // enum entry's own description when memo is missing.
                AliPayResult.FAILURE.code ->
                    onFailure(result["memo"] ?: AliPayResult.FAILURE.desc)
                AliPayResult.DUPLICATED.code ->
                    onFailure(result["memo"] ?: AliPayResult.DUPLICATED.desc)
                AliPayResult.CANCEL.code ->
                    onFailure(result["memo"] ?: AliPayResult.CANCEL.desc)
                AliPayResult.NETWORK.code ->
                    onFailure(result["memo"] ?: AliPayResult.NETWORK.desc)
                else ->
                    onFailure(AliPayResult.UNKNOWN.desc)
            }
        }) { error ->
            error.printStackTrace()
            // An error raised in the chain, such as an exception from payV2, arrives here, and a
            // null message is passed on as an empty string.
            onFailure(error.message ?: "")
        }
    }
    //endregion

    //region 微信支付
    fun wxPay(context: Context, entity: WXPayEntity, uiPosition: Int = 0)
    {
        val msgApi = WXAPIFactory.createWXAPI(context, null)
        //判断是否安装微信
        if (!msgApi.isWXAppInstalled)
        {
            val message = context.getString(R.string.wechat_not_install)
            ToastUtil.show(message)
            // When WeChat is missing, the only outcome is a toast, because this method has no
            // callback to report it.
            return
        }
        //将应用注册到微信
        msgApi.registerApp("YOUR_WECHAT_APP_ID")

        val request = PayReq().apply {
            appId = "YOUR_WECHAT_APP_ID"
            partnerId = entity.partnerId
            prepayId = entity.prepayId
            packageValue = entity.packageValue
            nonceStr = entity.nonceStr
            sign = entity.sign
            timeStamp = entity.timestamp
            // uiPosition is carried in extData as a decimal string; for example, 2 becomes "2".
            extData = uiPosition.toString()
        }

        //拉起微信支付
        msgApi.sendReq(request)
    }
    //endregion
}
