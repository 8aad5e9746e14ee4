/*
 * Bottom-anchored sheet that lists service tags in a vertical RecyclerView, sliding up on show and
 * down on dismiss. onViewCreated sizes the list, wires the close icon and creates the adapter.
 * setData then hands entries to that adapter, so it works only after the content view has been
 * created.
 */
package com.lorlara.pxjs.module.product.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.product.adapter.ProductServiceAdapter
import com.lorlara.pxjs.module.product.entity.ServiceTagEntity
import razerdp.basepopup.BasePopupWindow

/**
 * description : 商品服务标签详情
 */
class ProductServiceTagPopup(context: Context) : BasePopupWindow(context) {

    init {
        popupGravity = Gravity.BOTTOM
    }

    /**
     * Assigned in onViewCreated. Touching it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var serviceAdapter: ProductServiceAdapter

    override fun onCreateShowAnimation(): Animation =
        getTranslateVerticalAnimation(1f, 0f, 300)

    override fun onCreateDismissAnimation(): Animation =
        getTranslateVerticalAnimation(0F, 1f, 300)


    override fun onCreateContentView(): View = createPopupById(R.layout.popup_product_service)


    override fun onViewCreated(contentView: View?) {
        if (contentView != null) {
            // The height is assigned outright, so a 2000 px screen gives the list 1500 px. If the
            // view has no layout params, nothing changes.
            contentView.findViewById<View>(R.id.rvProductService)?.apply {
                // 列表最高占屏幕高度的 75%
                layoutParams?.height =
                    (ScreenUtil.getScreenHeight(this@ProductServiceTagPopup.context) * 0.75).toInt();
            }
            contentView.findViewById<View>(R.id.ivClose).setOnClickListener {
                dismiss()
            }
            val serviceRecyclerView: RecyclerView = contentView.findViewById(R.id.rvProductService)
            serviceAdapter = ProductServiceAdapter()
            serviceRecyclerView.layoutManager = LinearLayoutManager(serviceRecyclerView.context)
            serviceRecyclerView.adapter = serviceAdapter
        }
    }

    /**
     * Replaces the adapter's current entries with data.
     */
    fun setData(data: MutableList<ServiceTagEntity>) {
        serviceAdapter.setNewData(data)
    }



}
