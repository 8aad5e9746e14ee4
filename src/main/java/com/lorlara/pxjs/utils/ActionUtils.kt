/*
 * Routes a numeric type code and a string parameter to a screen opened from the given context. The
 * push receiver calls it with the "type" and "params" values from notification extras.
 */
package com.lorlara.pxjs.utils

import android.content.Context
import com.lorlara.pxjs.module.group.ui.GroupDetailActivity
import com.lorlara.pxjs.module.home.ui.ProductListActivity
import com.lorlara.pxjs.module.home.ui.SecondCategoryActivity
import com.lorlara.pxjs.module.home.ui.ShopActivity
import com.lorlara.pxjs.module.product.ui.ProductDetailActivity

/**
 *
 * @Description:简单的路由跳转
 *
 * [type]  1商品详情
 * [type]  2平台拼单
 * [type]  3商品分类
 * [type]  4商品列表
 * [type]  6店铺列表
 */
fun typeJump(context: Context, type: Int, params: String?, title: String?) {
    // A null params opens nothing, and so does a code with no branch, such as 5.
    when (type) {
        1 -> {
            // Types 1, 3, 4 and 6 parse params as an Int, so text like "abc" throws
            // NumberFormatException. Type 2 passes the string unchanged.
            if (params != null) ProductDetailActivity.normalProduct(context, params.toInt())
        }
        2 -> {
            if (params != null) GroupDetailActivity.normalProduct(context, params)
        }
        3 -> {
            if (params != null) SecondCategoryActivity.goodsCate(context, params.toInt())
        }
        4 -> {
            //商品分类
            if (params != null) ProductListActivity.categoryOpen(context, title ?: "", params.toInt())
        }
        6 -> {
            if (params != null) ShopActivity.open(context, "", params.toInt())
        }
    }
}
