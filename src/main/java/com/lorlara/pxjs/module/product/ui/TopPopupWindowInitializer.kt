/*
 * Builds the product detail screen's popup menu and wires each menu index to a navigation or share
 * action. Because it is a Function0, it can be passed wherever a no-argument factory is expected,
 * and each invoke creates a new ProductDetailPopupWindow bound to the given activity. The share
 * branch reads the product already loaded in the activity's ProductViewModel and copies its fields
 * into the activity's share popup before showing it.
 */
package com.lorlara.pxjs.module.product.ui

import android.content.Intent
import com.lorlara.lib.utils.AccountManager
import com.lorlara.pxjs.module.home.ui.MainActivity
import com.lorlara.pxjs.module.login.ui.LoginActivity
import com.lorlara.pxjs.module.mine.ui.SystemNotificationActivity
import com.lorlara.pxjs.module.mine.ui.VisitLogActivity
import com.lorlara.pxjs.module.product.popup.ProductDetailPopupWindow
import com.lorlara.pxjs.module.product.vm.ProductViewModel

internal class TopPopupWindowInitializer(
    private val activity: ProductDetailActivity
) : Function0<ProductDetailPopupWindow> {
    override fun invoke(): ProductDetailPopupWindow {
       // Maps the popup's menu index to an action; index 2 opens the system notifications, and any
       // index other than 1, 2 or 3 returns to the main screen.
       return ProductDetailPopupWindow(activity) { index ->
            when (index) {
                1 -> {
                      // The visit log and the notifications both need a non-empty token. Without
                      // one, the user is sent to login instead.
                      if (AccountManager.getToken().isNotEmpty()) {
                                    activity.startActivity(
                                        Intent(
                                            activity,
                                            VisitLogActivity::class.java
                                        )
                                    )
                        } else {
                            LoginActivity.jump2Login(activity)
                        }
                }
                2 -> if (AccountManager.getToken().isNotEmpty()) activity.startActivity(Intent(activity, SystemNotificationActivity::class.java))
                     else LoginActivity.jump2Login(activity)
                3 -> {//分享
                    activity.sharePopupWindow.apply {
                        val value =
                            (activity.viewModel as ProductViewModel).productLiveData.value
                        // If the product has not loaded yet (no value, response or data), the
                        // share popup is neither filled nor shown.
                        value?.response?.data?.let { data ->
                            setShareEarn(if (data.share_earn.isEmpty()) "0.0" else data.share_earn)
                            goodsId = data.id.toLong()
                            productImage = data.images
                            productName = data.goodsName
                            productPrice = data.price
                            shareUrl = data.shareUrl
                            showPopupWindow()
                        }
                    }


                }
                else -> {
                    val intent = Intent(activity, MainActivity::class.java)
                    // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity forward
                    // and finishes the activities above it in the task, instead of stacking a new
                    // copy.
                    intent.flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    activity.startActivity(intent)

                }
            }
        }

    }
}
