/*
 * Response body that adds a nullable user avatar string to BaseResponse.
 */
package com.lorlara.pxjs.module.mine.vm

import com.lorlara.lib.http.BaseResponse

class EditUserInfoResponse: BaseResponse() {
    var userAvatar: String? = null
}
