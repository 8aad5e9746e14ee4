/*
 * A dialog that shows a points number, with a close button and a view button that calls onConfirm.
 */
package com.lorlara.pxjs.widget

import android.content.Context
import com.lorlara.pxjs.R
import com.raltazo.mvvm.widget.BaseDialog
import kotlinx.android.synthetic.main.dialog_membership_points_type.*

//会籍点提示
class DialogMembershipPoinsType(mContext: Context,val onConfirm:() ->Unit ) :
    BaseDialog(mContext) {


    override fun init() {
        // Outside touches don't close it, so only ivClose dismisses it; tv_look calls onConfirm
        // without dismissing.
        setCanceledOnTouchOutside(false)
        ivClose.setOnClickListener { dismiss() }
        tv_look.setOnClickListener { onConfirm() }
    }

    fun setData(number:String){
        // For example, the number "5" is shown as "+5".
        tvNumber.text = "+$number"
    }


    override fun getLayout(): Int {
        return R.layout.dialog_membership_points_type
    }


}
