/*
 * Binds a share card for one product. It sets the title, the price via SpanUtil and a
 * recommendation line built around introduce, then loads two rounded images, the product picture
 * and the QR code, each with a corner radius from ScreenUtil.dip(context, 10).
 */
package com.lorlara.pxjs.module.product.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.utils.ImageUtils

class ProductShareAdapter :
    BaseQuickAdapter<ShareProductUIEntity, BaseViewHolder>(R.layout.item_product_share) {
    override fun convert(helper: BaseViewHolder, item: ShareProductUIEntity) {
        helper.setText(R.id.tvProductTitle, item.productName)
            .setText(R.id.tvProductPrice, SpanUtil.setMoneySymbol(item.productPrice))
            .setText(R.id.tvUserShare, "来自" + item.introduce + "的推荐")
        ImageUtils.loadRoundCornerImage(
            context,
            helper.getView(R.id.ivProductImg),
            item.productImg,
            ScreenUtil.dip(context, 10)
        )
        ImageUtils.loadRoundCornerImage(
            context,
            helper.getView(R.id.ivQrCode),
            item.qrCode,
            ScreenUtil.dip(context, 10)
        )
    }
}
