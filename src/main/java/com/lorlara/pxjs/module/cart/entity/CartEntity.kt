/*
 * Cart data: a list of shops, plus a totalPrice that equals and copy ignore because it is declared
 * outside the constructor.
 */
package com.lorlara.pxjs.module.cart.entity

data class CartEntity(
    val cartList: MutableList<CartShopEntity> = mutableListOf(),
) {
    var totalPrice: String = "0"
}
