/*
 * Holds the nested value adapter of one spec row and turns a value click into onValueClick(spec
 * index, value index); clicks are dropped until the listener is set.
 */
package com.lorlara.pxjs.module.product.adapter

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SpecViewHolder(view: View) :
    BaseViewHolder(view) {
    var currentSpecIndex: Int = 0
    val adapter = ProductSpecValueAdapter()
    var valueClickListener: OnSpecValueClickListener? = null

    init {
        adapter.setOnItemClickListener { _, _, position ->
            valueClickListener?.onValueClick(
                currentSpecIndex,
                position
            )
        }
    }
}
