/*
 * Builds the spec picker popup for the product held in the view model's LiveData. Its two
 * callbacks, buy now and add to cart, both send a user without a token to login. Otherwise they
 * read the product again at tap time and do nothing if it is absent. After construction, the popup
 * is filled either with the product's spec list or, when there are no spec prices, with one
 * synthesized default entry.
 */
package com.lorlara.pxjs.module.product.ui

import com.lorlara.lib.utils.AccountManager
import com.lorlara.pxjs.module.login.ui.LoginActivity
import com.lorlara.pxjs.module.order.ui.OrderSubmitActivity
import com.lorlara.pxjs.module.product.entity.SpecPriceEntity
import com.lorlara.pxjs.module.product.popup.ProductSpecPopupWindow
import com.lorlara.pxjs.module.product.vm.ProductViewModel

internal class SpecPopupWindowFactory(private val activity: ProductDetailActivity) : Function0<ProductSpecPopupWindow> {
    override fun invoke(): ProductSpecPopupWindow {
        val specPopupWindow = ProductSpecPopupWindow(
            activity,
            { specId, number ->
                if (AccountManager.getToken().isEmpty()) {
                    LoginActivity.jump2Login(activity)
                } else {
                    (activity.viewModel as ProductViewModel).productLiveData.value?.response?.data?.let {
                        // A null specId is sent as 0.
                        OrderSubmitActivity.buyNow(activity, it.id, specId ?: 0, number, it.shareId)
                    }
                }
            },
            { specId, number ->
                if (AccountManager.getToken().isEmpty()) {
                    LoginActivity.jump2Login(activity)
                } else {
                    (activity.viewModel as ProductViewModel).productLiveData.value?.response?.data?.let {
                        activity.viewModel.addCart(AccountManager.getToken(), it.id, specId ?: 0, number)
                    }
                }
            }
        )
        // If no product has loaded yet, the popup is returned with no placeholder or data.
        val data = (activity.viewModel as ProductViewModel).productLiveData.value?.response?.data
        data?.let {
            specPopupWindow.setPlaceholder(it.image)
            if (it.specPrice.isNotEmpty()) {
                // shareSwitch counts as on only when it equals 1; null is treated as 0.
                specPopupWindow.initData(it.spec, it.specPrice, it.shareSwitch ?: 0 == 1)
            } else {
                it.let { string ->
                    specPopupWindow.setEmptyData(SpecPriceEntity(0, "0", "默认", it.marketPrice, it.group_price ?: "", it.price, it.storeCount, string.images?.firstOrNull() ?: "", data.share_earn), it.shareSwitch ?: 0 == 1)
                }
            }
        }
        return specPopupWindow
    }

}
