/*
 * Follow result, holding whether the shop is followed and its follower count.
 */
package com.lorlara.pxjs.module.home.entity

import com.lorlara.lib.http.BaseResponse

class ShopFollowResponse : BaseResponse() {
    var isFollow = false
    var followCount = 0
}
