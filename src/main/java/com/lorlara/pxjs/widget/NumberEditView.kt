/*
 * Builds a horizontal minus / number / plus stepper whose value lives only as text in an EditText.
 * Both button listeners parse that text, step it by one within 1..maxCount, write it back and
 * report the new value through numberChangeListener, and the IME Done action reports the value the
 * same way. A text watcher refills empty text with 0, strips a leading zero and caps anything
 * above maxCount. The maxCount setter clamps the current text and toggles the buttons, and the
 * styleable type read at inflation picks between two looks.
 */
package com.lorlara.pxjs.widget

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lorlara.lib.utils.ScreenUtil
import com.lorlara.pxjs.R
import com.lorlara.pxjs.utils.TextWatcherWrapper
import razerdp.util.KeyboardUtils

class NumberEditView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    /**
     * Receives changes made by the buttons or the Done key; setCurrentNumber and the maxCount
     * setter never call it.
     */
    var numberChangeListener: OnNumberChangeListener? = null
    /**
     * Square side from ScreenUtil.dip(context, 35), shared by all three children.
     */
    private val itemSize = ScreenUtil.dip(context, 35)
    private val number = EditText(context)
    private val minus = TextView(context)
    private val plus = TextView(context)

    /**
     * Steps down only while the value is at least 2, so the buttons never take it below 1: 2
     * becomes 1, and at 1 a click does nothing. After writing the text it moves the cursor to the
     * end, drops focus, reports with type 2 and closes the soft keyboard if it is open.
     */
    private val minusClickListener: OnClickListener = OnClickListener {
        var temp = number.text.toString().toInt()
        if (temp >= 2) {
            temp--
            val tempStr = temp.toString()
            number.setText(tempStr)
            number.setSelection(tempStr.length)
            number.clearFocus()
            numberChangeListener?.change(2, temp, maxCount)
            if (KeyboardUtils.isOpen()) {
                KeyboardUtils.close(number)
            }
        }
    }
    /**
     * Steps up only while below maxCount: with the default 2000, 1999 becomes 2000 and a further
     * click does nothing. It then writes, focuses, reports and closes the keyboard in the same
     * order as the minus listener.
     */
    private val plusClickListener: OnClickListener = OnClickListener {
        var temp = number.text.toString().toInt()
        if (temp < maxCount) {
            temp++
            val tempStr = temp.toString()
            number.setText(tempStr)
            number.setSelection(tempStr.length)
            number.clearFocus()
            numberChangeListener?.change(2, temp, maxCount)
            if (KeyboardUtils.isOpen()) {
                KeyboardUtils.close(number)
            }
        }
    }

    /**
     * The initializer does not run the setter, so the buttons start enabled; each later assignment
     * clamps the text and sets both buttons. Example: text 5 with maxCount set to 3 gives text 3
     * and a disabled plus; setting 0 forces text 0 and disables minus.
     */
    var maxCount: Int = 2000
        set(value) {
            field = value
            when {
                value == 0 -> {
                    number.setText("0")
                    minus.isEnabled = false
                    plus.isEnabled = true
                }
                number.text.toString().toInt() > value -> {
                    number.setText(value.toString())
                    minus.isEnabled = true
                    plus.isEnabled = false
                }
                else -> {
                    minus.isEnabled = true
                    plus.isEnabled = true
                }
            }
        }

    /**
     * Read from the first NumberEditView styleable attribute; 0 gives white text in a backed,
     * spaced field, and any other value gives a gray rounded container with a borderless colorMain
     * field.
     */
    private var type: Int = 0

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.NumberEditView)
        type = typedArray.getInt(0, 0)
        typedArray.recycle()
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        if(type!=0){
            setBackgroundResource(R.drawable.bg_round_5_gray)
        }
        minus.run {
            setBackgroundResource(R.drawable.selector_number_edit)
            gravity = Gravity.CENTER
            text = "-"
            textSize = 18F
            setTextColor(ContextCompat.getColorStateList(context, R.color.selector_number_edit))
            setOnClickListener(minusClickListener)
            addView(
                this, LayoutParams(
                    itemSize,
                    itemSize
                )
            )
        }
        number.run {

            if (type == 0) {
                setBackgroundResource(R.drawable.bg_round_5_a0a0a0)
            } else {
                background = null
            }
            gravity = Gravity.CENTER
            setText("1")
            textSize = 14F
            // Starts disabled, so the value changes through the buttons and the public setters
            // rather than by typing.
            isEnabled = false
            setSingleLine()
            inputType = InputType.TYPE_CLASS_NUMBER
            imeOptions = EditorInfo.IME_ACTION_DONE

            if (type == 0) {
                setTextColor(Color.WHITE)
            } else {
                setTextColor(ContextCompat.getColor(context, R.color.colorMain))
            }
            // Each branch edits the text again, which fires this watcher once more until the text
            // passes every check: empty becomes 0, 05 becomes 5, and 2500 with maxCount 2000
            // becomes 2000.
            addTextChangedListener(TextWatcherWrapper {
                if (null == it || it.isEmpty()) {
                    setText("0");setSelection(1)
                } else if(it.length>1&&it.toString().startsWith("0")) {
                    it.delete(0,1)
                    setSelection(1)
                } else if (it.toString().toInt()>maxCount) {
                    it.replace(0, it.length, maxCount.toString())
                    setSelection(maxCount.toString().length)
                }
            })
            // Returning false leaves the Done action unconsumed, so the editor's default handling
            // still runs.
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    numberChangeListener?.change(2, number.text.toString().toInt(), maxCount)
                }
                false
            }
            addView(
                this, LayoutParams(
                    itemSize,
                    itemSize
                ).apply {
                    gravity = Gravity.CENTER
                    // 10 raw pixels on each side of the field, in the type 0 look only.
                    marginStart = if (type == 0) 10 else 0
                    marginEnd = if (type == 0) 10 else 0
                }
            )
        }
        plus.run {
            setBackgroundResource(R.drawable.selector_number_edit)
            gravity = Gravity.CENTER
            text = "+"
            textSize = 18F
            if (type == 0) {
                setTextColor(ContextCompat.getColorStateList(context, R.color.selector_number_edit))
            } else {
                setTextColor(ContextCompat.getColor(context, R.color.colorMain))
            }
            setOnClickListener(plusClickListener)
            addView(
                this, LayoutParams(
                    itemSize,
                    itemSize
                )
            )
        }
    }

    /**
     * Parses the text directly; the watcher's empty-to-0 rule keeps it from parsing an empty
     * string after an edit.
     */
    fun currentNumber(): Int = number.text.toString().toInt()

    /**
     * Writes the text without notifying numberChangeListener; the watcher still caps values above
     * maxCount.
     */
    fun setCurrentNumber(numb: Int) {
        number.setText(numb.toString())
    }
}
