/*
 * Extends the base response with one mutable integer position that starts at zero.
 */
package com.lorlara.pxjs.module.mine.entity

import com.lorlara.lib.http.BaseResponse

class DeleteArticleResponse : BaseResponse() {

    var uiPosition = 0
}
