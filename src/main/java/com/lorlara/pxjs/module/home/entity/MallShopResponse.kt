/*
 * Page of shops plus mutable paging flags, defaulting to a first load with more data expected.
 */
package com.lorlara.pxjs.module.home.entity

import com.lorlara.lib.http.BaseResponse

data class MallShopResponse(val data:MutableList<MallShopEntity> = mutableListOf()) :BaseResponse(){
    /*是否加载更多*/
    var loadMore:Boolean = false
    /*是否还有数据*/
    var hasMore:Boolean = true
}
