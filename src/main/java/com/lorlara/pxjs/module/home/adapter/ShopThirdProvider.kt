/*
 * Shows third-level shop category rows as plain text and, on tap, opens the product list for that
 * shop and category. The shop id is fixed when the provider is built, so one instance serves one
 * shop. Every row it binds opens with that same shop id.
 */
package com.lorlara.pxjs.module.home.adapter

import android.view.View
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.entity.ShopCateSecondEntity
import com.lorlara.pxjs.module.home.ui.ProductListActivity

class ShopThirdProvider(
    private val shopName: String = "",
    private val shopId: Long = 0L
) : BaseNodeProvider() {
    override val itemViewType: Int
        get() = ShopCateAdapter.TYPE_THIRD
    override val layoutId: Int
        get() = R.layout.item_shop_cate_third

    override fun convert(helper: BaseViewHolder, data: BaseNode) {
        if (data is ShopCateSecondEntity) {
            helper.setText(R.id.tvShopCateThird, data.name)
        }
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        val entity = data as? ShopCateSecondEntity
        if (entity != null) {
            // Passes the row's own name and id together with the provider-wide shopId, converted
            // to Int.
            ProductListActivity.shopOpen(context, entity.name, shopId.toInt(), entity.id)
        }
    }
}
