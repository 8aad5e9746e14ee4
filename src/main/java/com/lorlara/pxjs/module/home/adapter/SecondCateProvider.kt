/*
 * Binds second-level category nodes for the node adapter registered under
 * CategoryAllRightAdapter.TYPE_SECOND, using the item_cate_second layout.
 */
package com.lorlara.pxjs.module.home.adapter

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.home.entity.CategorySecondEntity

class SecondCateProvider : BaseNodeProvider() {

    override val itemViewType: Int = CategoryAllRightAdapter.TYPE_SECOND

    override val layoutId: Int = R.layout.item_cate_second

    override fun convert(helper: BaseViewHolder, data: BaseNode) {
        // A node of any other class is left unbound and keeps whatever the recycled view last
        // showed.
        if (data is CategorySecondEntity) {
            helper.setText(R.id.tvCateSecond, data.name)
        }
    }
}
