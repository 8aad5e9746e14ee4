/*
 * Displays a newly issued coupon in a popup that closes when its content is tapped. onViewCreated
 * caches the three text views, and setData then fills them from a CouponEntity. If setData runs
 * before the views are found, the null-safe calls leave them unchanged.
 */
package com.lorlara.pxjs.module.home.popup

import android.app.Application
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.TextView
import androidx.core.text.buildSpannedString
import androidx.core.text.inSpans
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.mine.entity.CouponEntity
import razerdp.basepopup.BasePopupWindow

class NewCouponPopupWindow(application: Application) : BasePopupWindow(application) {
    private var tvNewCouponName: TextView? = null
    private var tvNewCouponUseType: TextView? = null
    private var tvNewCouponArea: TextView? = null
    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_new_coupon)
    }

    override fun onViewCreated(contentView: View?) {
        // Looked up once and cached so setData can be called any number of times without searching
        // again.
        tvNewCouponName = findViewById(R.id.tvNewCouponName)
        tvNewCouponUseType = findViewById(R.id.tvNewCouponUseType)
        tvNewCouponArea = findViewById(R.id.tvNewCouponArea)
        contentView?.run {
            // The whole content acts as the close button.
            setOnClickListener { dismiss() }
        }
    }

    fun setData(coupon: CouponEntity) {
        // When money is 10, the text reads ￥, then 10 at twice the size, then 优惠券, so the amount
        // stands out.
        tvNewCouponName?.text = buildSpannedString {
            append("￥")
            inSpans(RelativeSizeSpan(2f)) {
                append(coupon.money.toString())
            }
            append("优惠券")
        }
        tvNewCouponUseType?.text = coupon.typeText
        tvNewCouponArea?.text = coupon.areaTypeText
    }
}
