// Stand-in for the com.raltazo.mvvm helper library: only the members this app calls.
package com.raltazo.mvvm.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import androidx.annotation.LayoutRes

/**
 * Centred dialog without a title whose content is the layout from [getLayout]. The window is
 * as wide as the screen with a transparent background, so the layout draws its own background
 * and sets its side margins (or a fixed width with layout_gravity="center").
 *
 * The layout is inflated and [init] runs in onCreate, that is on the first show(); before that
 * findViewById finds nothing.
 */
abstract class BaseDialog(context: Context) : Dialog(context) {

    @LayoutRes
    abstract fun getLayout(): Int

    /** Called once, right after the layout is set: look up views and set listeners here. */
    abstract fun init()

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(getLayout())
        window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.CENTER)
        }
        init()
    }
}
