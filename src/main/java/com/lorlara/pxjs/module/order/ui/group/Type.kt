/*
 * Lists the four order-list filters with their request strings; declaration order sets the tab
 * positions.
 */
package com.lorlara.pxjs.module.order.ui.group

enum class Type(val type: String){
    ALL("all"),
    PROCESSING("processing"),
    FINISH("finish"),
    FAIL("fail")
}
