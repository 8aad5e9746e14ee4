/*
 * Bottom sheet that lists bank entries for picking one. Tapping a row stores its position in the
 * adapter's index. tvSure dismisses the sheet and reports the id at that index to the
 * OnBankListSureCallback.
 */
package com.lorlara.pxjs.module.product.popup

import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.raltazo.mvvm.widget.BaseBottomDialog
import com.lorlara.pxjs.R
import com.lorlara.pxjs.module.mine.adapter.SelectBankAdapter
import com.lorlara.pxjs.module.order.entity.UserBankData
import java.util.ArrayList

class BankListWindow(var data: ArrayList<UserBankData>, context: Context) :
    BaseBottomDialog(context) {
    val mAdapter by lazy { SelectBankAdapter() }
    override fun getLayout(): Int {
        return R.layout.dialog_bank_list
    }

    override fun init() {
        findViewById<RecyclerView>(R.id.rv).run {
            adapter = mAdapter
        }
        mAdapter.setList(data)
        mAdapter.setOnItemClickListener { adapter, view, position ->
            mAdapter.index = position
            // Full refresh, so every row redraws against the new index.
            mAdapter.notifyDataSetChanged()
        }
        findViewById<TextView>(R.id.tvSure).setOnClickListener {
            this.dismiss()
            // Requires a registered callback and an index inside mAdapter.data. With an empty
            // list, the lookup fails here.
            callback!!.onSureCallback(mAdapter.data[mAdapter.index].id)

        }
    }

    private var callback: OnBankListSureCallback? = null

    fun setOnSureCallback(callback: OnBankListSureCallback) {
        this.callback = callback
    }
}
