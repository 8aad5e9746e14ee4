/*
 * Mutable order goods record whose fields are all Strings defaulting to empty.
 */
package com.lorlara.pxjs.module.member.entity

class OrderGoodsData(
    var goods_id: String = "",
    var goods_name: String = "", var image: String = "", var goods_score: String = "",
    var goods_price: String = "", var total_num: String = ""
)
