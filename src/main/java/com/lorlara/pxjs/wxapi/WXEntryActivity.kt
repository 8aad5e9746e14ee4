/*
 * Receives WeChat's reply to a login authorization request and republishes it on RxBus as a
 * ThirdLoginEvent. Both onCreate and onNewIntent pass the incoming intent to the SDK, which calls
 * back onResp on this activity. onResp closes the screen first, keeps only send-auth responses,
 * and maps the error code to a success event carrying the auth code or a failure event plus a
 * toast.
 */
package com.lorlara.pxjs.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lorlara.lib.utils.RxBus
import com.lorlara.lib.utils.ToastUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.utils.ThirdLoginEvent
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        // handleIntent dispatches to onReq or onResp on this handler, so api must be created
        // before this call.
        api.handleIntent(intent, this)
    }

    override fun onResp(resp: BaseResp?) {
        // Finishing before any early return closes the screen even for null or unrelated
        // responses.
        finish()
        if (resp == null) return
        if (resp.type != ConstantsAPI.COMMAND_SENDAUTH) return
        val resp1 = resp as? SendAuth.Resp ?: return
        when (resp1.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                // A success whose state is not exactly "auth" posts no event and shows no toast.
                if (resp1.state == "auth") {
                    RxBus.post(ThirdLoginEvent(true, resp1.code))
                }
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                RxBus.post(ThirdLoginEvent(false, ""))
                ToastUtil.show(getString(R.string.third_login_cancel))
            }
            else -> {
                RxBus.post(ThirdLoginEvent(false, ""))
                ToastUtil.show(getString(R.string.third_login_failure))
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Storing the new intent keeps getIntent consistent with the delivery being handled when
        // the activity is reused.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }
}
