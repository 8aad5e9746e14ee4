// Stand-in for the com.raltazo.mvvm helper library: only the members this app calls.
package com.raltazo.mvvm.widget

import android.content.Context
import android.os.Bundle
import android.view.Gravity

/**
 * [BaseDialog] shown full width at the bottom of the screen, sliding up when it opens.
 */
abstract class BaseBottomDialog(context: Context) : BaseDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.run {
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(android.R.style.Animation_InputMethod)
        }
    }
}
