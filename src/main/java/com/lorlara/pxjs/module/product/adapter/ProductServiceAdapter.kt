/*
 * Lists service tags, binding each ServiceTagEntity's title and desc into item_service_tag; the
 * adapter adds no click handling or selection state.
 */
package com.lorlara.pxjs.module.product.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.product.entity.ServiceTagEntity

class ProductServiceAdapter : BaseQuickAdapter<ServiceTagEntity, BaseViewHolder>(R.layout.item_service_tag) {


    override fun convert(helper: BaseViewHolder, item: ServiceTagEntity) {
        helper.setText(R.id.tvServiceName, item.title)
                .setText(R.id.tvServiceDesc, item.desc)
    }
}
