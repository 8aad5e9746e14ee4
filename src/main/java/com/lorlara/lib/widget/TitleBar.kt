/*
 * TitleBar is a FrameLayout that stacks four children: a left button, a centred title, a right
 * button and a bottom divider. The init block reads the tb_* XML attributes into fields,
 * configures each child from them and adds the children in the order left, right, title, divider,
 * so later children draw on top. The public setters change the matching field and child view
 * together and mostly return this so calls can be chained. Until setLeftClickListener is called,
 * tapping the left view triggers back navigation when the context is an Activity.
 */
package com.lorlara.lib.widget

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.lorlara.lib.R
import com.lorlara.lib.utils.ScreenUtil

class TitleBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    FrameLayout(context, attrs, defStyle) {

    /**
     * Pixel values computed once by ScreenUtil.dip from the given numbers; they are used as px in
     * layout params and padding.
     */
    private val defaultHeight = ScreenUtil.dip(context, 48)
    private val defaultPadding = ScreenUtil.dip(context, 10)
    private val defaultMargin = ScreenUtil.dip(context, 20)

    /**
     * setOnClickListener replaces this listener, so setLeftClickListener removes the onBackPressed
     * default. Without an Activity context a tap does nothing.
     */
    private val leftTextView: TextView = TextView(context).apply {
        setOnClickListener {
            if (context is Activity) {
                context.onBackPressed()
            }
        }
    }

    /**
     * These fields mirror what the child views show: init fills them from XML and most setters
     * update field and view together.
     */
    private var showLeft: Boolean
    private var leftTextColor: ColorStateList?
    private var leftTextSize: Float
    private var leftTextContent: String?
    private var leftDrawableResId: Int

    private val titleTextView: TextView = TextView(context)
    private var titleTextContent: String?
    private var titleTextSize: Float
    private var titleTextColor: ColorStateList?

    private val rightTextView: TextView = TextView(context)
    private var showRight: Boolean
    private var rightTextColor: ColorStateList?
    private var rightTextSize: Float
    private var rightTextContent: String?
    private var rightDrawableResId: Int
    private var rightBackgroundResId: Int

    /**
     * Starts INVISIBLE; init then applies tb_show_divider.
     */
    private val bottomDivider: View = View(context).apply {
        setBackgroundColor(ContextCompat.getColor(context, R.color.colorDivider))
        visibility = View.INVISIBLE
    }
    private var showDivider: Boolean

    init {
        // Every read below must happen before the recycle call, because a recycled TypedArray can
        // no longer be read.
        val attr = context.obtainStyledAttributes(attrs, R.styleable.TitleBar)
        showLeft = attr.getBoolean(R.styleable.TitleBar_tb_show_left, false)
        leftTextColor =
            attr.getColorStateList(R.styleable.TitleBar_tb_left_text_color)
        // getDimension returns pixels, so the sizes are applied later with COMPLEX_UNIT_PX to
        // avoid scaling them twice; the fallback is ScreenUtil.sp(context, 12).
        leftTextSize = attr.getDimension(
            R.styleable.TitleBar_tb_left_text_size,
            ScreenUtil.sp(context, 12).toFloat()
        )
        leftTextContent =
            attr.getString(R.styleable.TitleBar_tb_left_text)
        // 0 stands for "no drawable given"; the checks below treat only ids greater than 0 as set.
        leftDrawableResId =
            attr.getResourceId(R.styleable.TitleBar_tb_left_drawable, 0)

        titleTextContent =
            attr.getString(R.styleable.TitleBar_tb_title_text)
        titleTextSize = attr.getDimension(
            R.styleable.TitleBar_tb_title_text_size,
            ScreenUtil.sp(context, 17).toFloat()
        )
        titleTextColor =
            attr.getColorStateList(R.styleable.TitleBar_tb_title_text_color)

        showRight = attr.getBoolean(R.styleable.TitleBar_tb_show_right, false)
        rightTextColor =
            attr.getColorStateList(R.styleable.TitleBar_tb_right_text_color)
        rightTextSize = attr.getDimension(
            R.styleable.TitleBar_tb_right_text_size,
            ScreenUtil.sp(context, 12).toFloat()
        )
        rightTextContent =
            attr.getString(R.styleable.TitleBar_tb_right_text)
        rightDrawableResId =
            attr.getResourceId(R.styleable.TitleBar_tb_right_drawable, 0)
        rightBackgroundResId =
            attr.getResourceId(R.styleable.TitleBar_tb_right_background, 0)

        showDivider = attr.getBoolean(R.styleable.TitleBar_tb_show_divider, false)

        attr.recycle()
        //left
        leftTextView.gravity = Gravity.CENTER
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize)
        leftTextView.compoundDrawablePadding = defaultPadding
        // A null color means the attribute was absent; the setters below restore this default
        // for null too.
        if (leftTextColor == null) {
            leftTextView.setTextColor(ContextCompat.getColor(context, R.color.colorDefaultText))
        } else {
            leftTextView.setTextColor(leftTextColor)
        }
        // An icon wins over text: when tb_left_drawable is set, tb_left_text is never applied to
        // the view.
        if (leftDrawableResId > 0) {
            setComponentDrawable(leftDrawableResId, leftTextView)
        } else {
            leftTextView.text = leftTextContent
        }
        // INVISIBLE keeps the view measured and laid out, unlike GONE.
        leftTextView.visibility = if (showLeft) View.VISIBLE else View.INVISIBLE
        // Full height makes the left view a tap target spanning the whole bar vertically, with its
        // content centred.
        addView(
            leftTextView,
            LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT,
                Gravity.START or Gravity.CENTER_VERTICAL
            ).apply {
                leftMargin = defaultMargin
            })

        //right
        rightTextView.gravity = Gravity.CENTER
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize)
        if (rightTextColor == null) {
            rightTextView.setTextColor(ContextCompat.getColor(context, R.color.colorDefaultText))
        } else {
            rightTextView.setTextColor(rightTextColor)
        }
        if (rightDrawableResId > 0) {
            setComponentDrawable(rightDrawableResId, rightTextView)
        } else {
            rightTextView.text = rightTextContent
        }
        if (rightBackgroundResId > 0) {
            rightTextView.setBackgroundResource(rightBackgroundResId)
        }
        rightTextView.visibility = if (showRight) View.VISIBLE else View.INVISIBLE
        // The vertical 8 values are raw pixels, not converted like defaultPadding.
        rightTextView.setPadding(defaultPadding, 8, 0, 8)
        // Wrapped height means a tb_right_background covers only the text or icon plus padding,
        // not the full bar height.
        addView(
            rightTextView,
            LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                Gravity.END or Gravity.CENTER_VERTICAL
            ).apply {
                rightMargin = defaultMargin
            })

        //title
        titleTextView.gravity = Gravity.CENTER
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize)
        if (titleTextColor == null) {
            titleTextView.setTextColor(ContextCompat.getColor(context, R.color.colorDefaultText))
        } else {
            titleTextView.setTextColor(titleTextColor)
        }
        titleTextView.text = titleTextContent
        // The title is centred in the whole bar, independent of the side views, and is drawn above
        // them where they overlap.
        addView(
            titleTextView,
            LayoutParams(
                LayoutParams.WRAP_CONTENT,
                defaultHeight,
                Gravity.CENTER
            )
        )

        //divider
        bottomDivider.visibility = if (showDivider) View.VISIBLE else View.INVISIBLE
        // The divider is a 2 px line across the full width at the bottom. It is added last, so it
        // draws over the other children.
        addView(
            bottomDivider,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                2,
                Gravity.BOTTOM
            )
        )

    }

    /**
     * setCompoundDrawables does not size the drawable itself, so its bounds are set to its
     * intrinsic size first. It always goes in the start slot, and the other three slots are
     * cleared to null. With id 0 or a failed load, the view keeps its current drawables, and
     * existing text is never cleared.
     */
    private fun setComponentDrawable(drawableResId: Int, target: TextView) {
        val drawable =
            if (drawableResId == 0) null else ContextCompat.getDrawable(context, drawableResId)
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            target.setCompoundDrawables(drawable, null, null, null)
        }
    }

    /**
     * Returns this, so calls chain, for example showLeft(true).setLeftTextContent(text).
     */
    fun showLeft(showLeft: Boolean): TitleBar {
        this.showLeft = showLeft
        leftTextView.visibility = if (this.showLeft) View.VISIBLE else View.INVISIBLE
        return this
    }

    fun setLeftTextSize(px: Float): TitleBar {
        this.leftTextSize = px
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize)
        return this
    }

    fun setLeftTextColor(leftTextColor: ColorStateList?): TitleBar {
        this.leftTextColor = leftTextColor
        if (leftTextColor == null) {
            leftTextView.setTextColor(ContextCompat.getColor(context, R.color.colorDefaultText))
        } else {
            leftTextView.setTextColor(leftTextColor)
        }
        return this
    }

    fun setLeftTextContent(content: String?): TitleBar {
        this.leftTextContent = content
        leftTextView.text = this.leftTextContent
        return this
    }

    fun setLeftIcon(resId: Int): TitleBar {
        // Setting the same id again is skipped. Passing 0 stores 0 but leaves the old icon in
        // place, because no drawable is loaded for 0.
        if (leftDrawableResId != resId) {
            leftDrawableResId = resId
            setComponentDrawable(leftDrawableResId, leftTextView)
        }
        return this
    }

    fun setTitleTextColor(titleTextColor: ColorStateList?): TitleBar {
        this.titleTextColor = titleTextColor
        if (titleTextColor == null) {
            titleTextView.setTextColor(ContextCompat.getColor(context, R.color.colorDefaultText))
        } else {
            titleTextView.setTextColor(titleTextColor)
        }
        return this
    }

    /**
     * This overload changes only the view's color; titleTextColor keeps its previous value.
     */
    fun setTitleTextColor(@ColorRes colorRes: Int): TitleBar {
        this.titleTextView.setTextColor(resources.getColor(colorRes))
        return this
    }

    /**
     * Like the title overload, this leaves the rightTextColor field unchanged.
     */
    fun setRightTextColor(@ColorRes colorRes: Int): TitleBar {
        rightTextView.setTextColor(resources.getColor(colorRes))
        return this
    }

    fun setTitleTextSize(px: Float): TitleBar {
        this.titleTextSize = px
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize)
        return this
    }

    fun setTitleTextContent(content: String?): TitleBar {
        this.titleTextContent = content
        titleTextView.text = this.titleTextContent
        return this
    }

    fun showRight(showRight: Boolean): TitleBar {
        this.showRight = showRight
        this.rightTextView.visibility = if (this.showRight) View.VISIBLE else View.INVISIBLE
        return this
    }

    fun setRightTextSize(px: Float): TitleBar {
        this.rightTextSize = px
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize)
        return this
    }

    fun setRightTextColor(rightTextColor: ColorStateList?): TitleBar {
        this.rightTextColor = rightTextColor
        if (rightTextColor == null) {
            rightTextView.setTextColor(ContextCompat.getColor(context, R.color.colorDefaultText))
        } else {
            rightTextView.setTextColor(rightTextColor)
        }
        return this
    }

    fun setRightTextContent(content: String?): TitleBar {
        this.rightTextContent = content
        rightTextView.text = this.rightTextContent
        return this
    }

    /**
     * Unlike setLeftIcon, there is no same-id check, so the drawable is reloaded on every call.
     */
    fun setRightIcon(resId: Int): TitleBar {
        rightDrawableResId = resId
        setComponentDrawable(rightDrawableResId, rightTextView)
        return this
    }

    /**
     * Returns Unit rather than this, so it ends a setter chain; the resource replaces any
     * tb_right_background.
     */
    fun setRightButtonBackground(resId: Int) {
        rightTextView.setBackgroundResource(resId)
    }

    fun setLeftClickListener(onClickListener: OnClickListener): TitleBar {
        this.leftTextView.setOnClickListener(onClickListener)
        return this
    }

    fun setRightClickListener(onClickListener: OnClickListener): TitleBar {
        rightTextView.setOnClickListener(onClickListener)
        return this
    }

    /**
     * Only the view changes; showDivider keeps the value read from XML.
     */
    fun setDividerVisible(visible: Boolean): TitleBar {
        this.bottomDivider.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        return this
    }

    //顶部留出状态栏的间距
    fun setFragmentStatusBar() {
        // Top padding equals defaultMargin, the same dip(20) used for the side margins, and pushes
        // every child down by that amount.
        this.setPadding(0, defaultMargin, 0, 0)
    }

    /**
     * A disabled view ignores clicks, and any state-based ColorStateList text color switches to
     * its disabled entry.
     */
    fun setRightButtonEnable(enable: Boolean) {
        rightTextView.isEnabled = enable
    }
}
