/*
 * Builds the product share popup and routes the option the user picks: option 2 opens the poster
 * screen, and the other options share the product link. Name, images, price, id and URL come from
 * the activity's sharePopupWindow when an option is picked, not when the popup is built.
 */
package com.lorlara.pxjs.module.product.ui

import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.product.popup.ProductSharePopupWindow
import com.lorlara.pxjs.utils.ConfigManager
import com.lorlara.pxjs.utils.ShareUtils

internal class SharePopupWindowFactory(private val activity: ProductDetailActivity) : Function0<ProductSharePopupWindow> {
    override fun invoke(): ProductSharePopupWindow {
        return ProductSharePopupWindow(activity) {
            // Only 1 and 2 are matched explicitly; every other code falls to the last branch,
            // which passes a trailing true to the same share call. A null share text becomes an
            // empty string.
            when (it) {
                // The link options share without a thumbnail when the gallery is empty.
                1 -> ShareUtils.shareUrl2Friends(activity, ConfigManager.getProductShareContent() ?: "", activity.sharePopupWindow.productName, activity.sharePopupWindow.productImage.firstOrNull(), activity.sharePopupWindow.shareUrl)
                2 -> {
                    // The poster option needs an image, so an empty gallery shows a toast
                    // instead.
                    if (activity.sharePopupWindow.productImage.isNotEmpty()) {
                        ProductShareActivity.open(activity, activity.sharePopupWindow.goodsId, activity.sharePopupWindow.productImage.toTypedArray(), activity.sharePopupWindow.productName, activity.sharePopupWindow.productPrice)
                    } else {
                        activity.toast(activity.getString(R.string.empty_gallery))
                    }
                }
                else -> ShareUtils.shareUrl2Friends(activity, ConfigManager.getProductShareContent() ?: "", activity.sharePopupWindow.productName, activity.sharePopupWindow.productImage.firstOrNull(), activity.sharePopupWindow.shareUrl, true)
            }
        }
    }

}
