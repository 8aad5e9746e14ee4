/*
 * Response wrapping a SendCodeEntity, plus a mutable restart flag.
 */
package com.lorlara.pxjs.module.login.entity

import com.lorlara.lib.http.BaseResponse

data class SendCodeResponse(val data: SendCodeEntity): BaseResponse() {
    /**
     * Declared in the body, so restart is left out of equals, hashCode, toString and copy.
     */
    var restart = false
}
