/*
 * Pairs each order filter constant with the string held in type.
 */
package com.lorlara.pxjs.module.order.ui

enum class Type(val type: String) {
            ALL("all"), PAY("waitpay"), SEND("waitsend"), RECEIVE("waitreceive"), COMPLETE("finish");
}
