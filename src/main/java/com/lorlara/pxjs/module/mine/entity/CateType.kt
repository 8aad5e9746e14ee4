/*
 * Enumerates eleven category constants; ordinals follow declaration order.
 */
package com.lorlara.pxjs.module.mine.entity

enum class CateType{
    COLLECTION, COUPON, GROUP, ADDRESS, CUSTOMER, HISTORY, PUBLISH, INVITE, SETTING, MEMBER_INVITE, BANK_LIST
}
