package com.lorlara.pxjs.module.cart.entity

/**
 * 购物车已选中
 */
data class CartSelectedEntity(

    /**
     *  是否全选
     */
    var allSelected: Boolean = false,

    /**
     * 总价格
     */
    var totalPrice: String = "0.0",

    /**
     * 是否选择任意
     */
    var selectAny: Boolean = false
)
