/*
 * Renders one share card from a serializable `ShareProductUIEntity`. `newInstance` stores the
 * entity in the arguments, and `initUI` reads it back to fill in the title, price, recommender
 * line, product image and QR code. `root()` exposes the card's `ConstraintLayout` so the activity
 * can save it as a picture.
 */
package com.lorlara.pxjs.module.product.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import com.lorlara.lib.base.BaseFragment
import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.lib.utils.SpanUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.product.adapter.ShareProductUIEntity
import com.lorlara.pxjs.utils.ImageUtils

class ProductShareFragment : BaseFragment() {

    companion object {
        private val DATA = "data"
        fun newInstance(data: ShareProductUIEntity): ProductShareFragment =
            ProductShareFragment().apply {
                arguments = bundleOf(DATA to data)
            }
    }

    override fun getLayoutResId(): Int = R.layout.item_product_share

    override fun initUI() {
        // A fragment not made through `newInstance` has no `DATA` argument, and this non-null cast
        // then throws.
        val data = arguments?.getSerializable(DATA) as ShareProductUIEntity
        requireView().findViewById<TextView>(R.id.tvProductTitle).text = data.productName
        requireView().findViewById<TextView>(R.id.tvProductPrice).text =
            SpanUtil.setMoneySymbol(data.productPrice)
        // Wraps the recommender's nickname in a fixed "recommended by …" phrase.
        requireView().findViewById<TextView>(R.id.tvProduct).text = "来自${data.introduce}的推荐"
        ImageUtils.loadRoundCornerImage(
            requireContext(),
            requireView().findViewById<ImageView>(R.id.ivProductPic),
            data.productImg,
            ScreenUtil.dip(requireContext(), 10)
        )
        // This call passes no radius, unlike the 10 dp corners on the product image.
        ImageUtils.loadRoundCornerImage(
            requireContext(),
            requireView().findViewById<ImageView>(R.id.ivProductCode),
            data.qrCode
        )
    }

    /**
     * Calls `requireView`, so it throws if the card's view is not created yet or has been
     * destroyed.
     */
    fun root(): View {
        return requireView().findViewById<ConstraintLayout>(R.id.root)
    }

}
