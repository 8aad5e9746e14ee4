/*
 * Gives each row holder its own nested-list adapter, which InterestHorizontalAdapter attaches and
 * refills.
 */
package com.lorlara.pxjs.module.member.adapter

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class InterestViewHolder(view : View) : BaseViewHolder(view) {
    val adapter = InterestItemAdapter()
}
