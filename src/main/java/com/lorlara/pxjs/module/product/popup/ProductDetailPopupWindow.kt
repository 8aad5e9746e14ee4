/*
 * Shows a product detail menu whose four tappable views each report a fixed option code through
 * onClick and then close the popup, and the caller maps codes 0 to 3 to actions.
 */
package com.lorlara.pxjs.module.product.popup

import android.content.Context
import android.view.View
import com.lorlara.pxjs.R
import razerdp.basepopup.BasePopupWindow

/**
 * description : 商品详情菜单
 *
 */
class ProductDetailPopupWindow(context: Context, private val onClick: (option: Int) -> Unit) :
    BasePopupWindow(context) {

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_product_detail)

    override fun onViewCreated(contentView: View?) {
        // Codes follow view order: viewHome 0, viewShare 1, viewMessage 2, viewCollection 3. A
        // view absent from the layout simply gets no listener.
        findViewById<View>(R.id.viewHome)?.setOnClickListener {
            onClick.invoke(0)
            this@ProductDetailPopupWindow.dismiss()
        }
        findViewById<View>(R.id.viewShare)?.setOnClickListener {
            onClick.invoke(1)
            this@ProductDetailPopupWindow.dismiss()
        }
        findViewById<View>(R.id.viewMessage)?.setOnClickListener {
            onClick.invoke(2)
            this@ProductDetailPopupWindow.dismiss()
        }
        findViewById<View>(R.id.viewCollection)?.setOnClickListener {
            onClick.invoke(3)
            this@ProductDetailPopupWindow.dismiss()
        }
    }
}
