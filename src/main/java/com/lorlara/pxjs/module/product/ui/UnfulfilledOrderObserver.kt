/*
 * Shows the activity's hint dialog when the observed value is the unfulfilledOrder marker and the
 * dialog isn't already showing. Confirming dismisses it and opens the order list with argument 1.
 */
package com.lorlara.pxjs.module.product.ui

import androidx.lifecycle.Observer
import com.lorlara.pxjs.module.order.ui.OrderListActivity
import com.lorlara.pxjs.widget.HintDialog

internal class UnfulfilledOrderObserver(private val activity: ProductDetailActivity) : Observer<String> {
    override fun onChanged(unfulfilledOrder: String?) {
        if (unfulfilledOrder == "unfulfilledOrder" && !activity.dialog.isShowing) {
            activity.dialog.show()
            activity.dialog.listener = (object : HintDialog.onDilagClickListener {
                override fun ok() {
                    activity.dialog.dismiss()
                    OrderListActivity.open(activity, 1)
                }

            })
        }
    }
}
