/*
 * Shows a slide-in popup listing shipping companies and reports the one the user picks through the
 * onSelect callback. The list view and its adapter are built in onViewCreated, and setData later
 * fills that adapter, so data can be supplied only after the view exists.
 */
package com.lorlara.pxjs.module.order.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.order.adapter.ShippingCompanyAdapter
import com.lorlara.pxjs.module.order.entity.DeliveryEntity

import razerdp.basepopup.BasePopupWindow

class ShippingCompanyPopupWindow(
    context: Context,
    private val onSelect: (DeliveryEntity) -> Unit
) : BasePopupWindow(context) {
    /**
     * Assigned only in onViewCreated when rvShippingCompany is found; calling setData before that
     * throws an uninitialized-property error.
     */
    private lateinit var adapter: ShippingCompanyAdapter

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_refund_shipping)
    }

    override fun onCreateShowAnimation(): Animation {
        // The content slides vertically into place over 300 ms; the dismiss animation plays the
        // same move in reverse.
        return getTranslateVerticalAnimation(1f, 0f, 300)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, 300)
    }

    override fun onViewCreated(contentView: View?) {
        contentView?.findViewById<View>(R.id.ivClose)?.setOnClickListener {
            dismiss()
        }
        contentView?.findViewById<RecyclerView>(R.id.rvShippingCompany)?.let {
            it.layoutManager = LinearLayoutManager(context)
            // Picking a row only forwards the entity to onSelect; the popup stays open unless the
            // caller dismisses it.
            adapter = ShippingCompanyAdapter {
                onSelect(it)
            }
            it.adapter = adapter
        }
    }

    fun setData(companyList: List<DeliveryEntity>) {
        // The list is copied into a new mutable list before it is handed over, and the adapter's
        // previous data is replaced rather than added to.
        adapter.setNewData(companyList.toMutableList())
    }
}
