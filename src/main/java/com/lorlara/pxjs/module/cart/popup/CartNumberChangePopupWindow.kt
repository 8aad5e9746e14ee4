/*
 * Centered popup for typing a new quantity for one cart row. setData stores the current count, the
 * stock limit and the row's UI position. A text watcher keeps the typed value from starting with
 * zero or going above the stock. Confirm passes the position and number to onConfirm, dismisses,
 * and closes the keyboard if it is open.
 */
package com.lorlara.pxjs.module.cart.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.EditText

import com.lorlara.pxjs.R
import com.lorlara.pxjs.utils.TextWatcherWrapper

import java.math.BigDecimal

import razerdp.basepopup.BasePopupWindow
import razerdp.util.KeyboardUtils

class CartNumberChangePopupWindow(context: Context, private val onConfirm: (uiPosition: Int, number: Int) -> Unit) :
    BasePopupWindow(context) {

    /**
     * These defaults apply until setData is called, so uiPosition stays -1 until then.
     */
    private var originCount = 1
    private var maxStock = 1
    private var uiPosition = -1
    private lateinit var etNumber: EditText

    init {
        // Taps outside don't dismiss, so the popup closes only through the title bar or confirm.
        setOutSideDismiss(false)
        popupGravity = Gravity.CENTER
        setAutoShowInputMethod(true)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_change_number)
    }

    override fun onViewCreated(contentView: View?) {
        contentView?.apply {
            etNumber = findViewById(R.id.etChangeNumber)
            etNumber.setText(originCount.toString())
            // Keep the input between 1 and the available stock
            etNumber.addTextChangedListener(TextWatcherWrapper f@{ editable ->
                if (editable.isNullOrEmpty()) {
                    return@f
                }
                // A leading zero is replaced by 1 whenever some stock exists; for example, "05"
                // becomes "1".
                if (editable.startsWith("0") && maxStock > 0) {
                    etNumber.setText("1")
                    etNumber.setSelection(1)
                    return@f
                }
                // BigDecimal compares digit strings too long for Int. With stock 5, typing "12"
                // becomes "5" with the cursor at the end. That setText fires the watcher again,
                // but 5 isn't above 5, so it stops.
                if (BigDecimal(editable.toString()) > BigDecimal(maxStock)) {
                    etNumber.setText(maxStock.toString())
                    etNumber.setSelection(maxStock.toString().length)
                }
            })

            findViewById<View>(R.id.tlTitleBar).setOnClickListener {
                dismiss()
            }
            findViewById<View>(R.id.tvConfirm).setOnClickListener {
                onConfirm.invoke(
                    uiPosition,
                    if (!etNumber.text.isNullOrEmpty()) {
                        etNumber.text.toString().toInt()
                    } else {
                        1
                    }
                )
                dismiss()
                if (KeyboardUtils.isOpen()) {
                    KeyboardUtils.close(etNumber)
                }
            }
        }
    }

    /**
     * maxStock is set before setText, so the watcher clamps the new count against the new stock;
     * count 8 with stock 5 shows 5. If the field isn't found, only the stored values change, and
     * onViewCreated shows originCount.
     */
    fun setData(count: Int, stock: Int, uiPosition: Int) {
        originCount = count
        this.uiPosition = uiPosition
        maxStock = stock
        findViewById<EditText>(R.id.etChangeNumber)?.apply {
            setText(count.toString())
            setSelection(count.toString().length)
        }
    }
}
