/*
 * Receives WeChat's payment result and republishes it on RxBus as a PayResult. onCreate passes the
 * launching intent to the SDK, which calls back onResp. onResp closes the screen first, ignores
 * anything but pay responses, and posts either success with the pay_success text or failure with
 * WeChat's error string.
 */
package com.lorlara.pxjs.wxapi

import android.app.Activity
import android.os.Bundle
import com.lorlara.lib.utils.RxBus
import com.lorlara.pxjs.R
import com.lorlara.pxjs.utils.PayResult
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        api.handleIntent(intent, this)
    }

    override fun onResp(resp: BaseResp?) {
        // Called before the checks, so the activity finishes whatever response arrives, null
        // included.
        finish()
        if (resp == null) return
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            val resp1 = resp as? PayResp ?: return
            when (resp1.errCode) {
                // The third argument comes from parsing extData as an integer, so an extData of
                // "42" yields 42.
                BaseResp.ErrCode.ERR_OK -> RxBus.post(PayResult(true, getString(R.string.pay_success), resp1.extData.toInt()))
                BaseResp.ErrCode.ERR_USER_CANCEL -> RxBus.post(PayResult(false, resp1.errStr))
                else -> RxBus.post(PayResult(false, resp1.errStr))
            }

        }
    }

    override fun onReq(req: BaseReq?) {
    }
}
