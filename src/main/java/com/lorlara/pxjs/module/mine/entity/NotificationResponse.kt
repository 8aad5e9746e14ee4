/*
 * Wraps a NotificationEntity list; its two paging flags sit outside equals, hashCode and copy.
 */
package com.lorlara.pxjs.module.mine.entity

import com.lorlara.lib.http.BaseResponse

data class NotificationResponse(val data: MutableList<NotificationEntity> = mutableListOf()) : BaseResponse() {

    var loadMore: Boolean = false

    var hasMore: Boolean = true
}
