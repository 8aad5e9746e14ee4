package com.lorlara.pxjs.module.order.ui

/**
 * 订单列表刷新事件
 */
class OrderListRefreshEvent(val refreshType: List<Type>)
