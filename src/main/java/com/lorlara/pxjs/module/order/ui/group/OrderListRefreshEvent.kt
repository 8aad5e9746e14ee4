/*
 * Event carrying the Type values whose order lists are to be refreshed.
 */
package com.lorlara.pxjs.module.order.ui.group

class OrderListRefreshEvent(val refreshType: List<Type>)
