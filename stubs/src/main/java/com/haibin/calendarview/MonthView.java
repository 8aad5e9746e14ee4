// Stand-in for CalendarView (huanghaibin_dev) written for this project: the month grid that the
// app's month views extend, with the fields and hooks they use.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one month as a 6 x 7 grid starting on Sunday, including the trailing days of the month
 * before and the leading days of the month after. For every cell it calls, in order:
 * {@link #onDrawSelected} when the day is selected (for a scheme day, only a true result lets the
 * scheme be drawn too), {@link #onDrawScheme} for a scheme day, and always {@link #onDrawText}.
 * {@link #onPreviewHook()} runs before each pass, once the cell size is known.
 */
public abstract class MonthView extends View {

    static final int ROWS = 6;
    static final int COLUMNS = 7;

    /** Cell size in pixels. */
    protected int mItemWidth;
    protected int mItemHeight;
    /** Baseline offset of the day text from a cell's top. */
    protected float mTextBaseLine;

    protected Paint mCurMonthTextPaint = textPaint(0xFF111111);
    protected Paint mOtherMonthTextPaint = textPaint(0xFFE1E1E1);
    protected Paint mCurDayTextPaint = textPaint(Color.RED);
    protected Paint mSelectTextPaint = textPaint(Color.WHITE);
    protected Paint mSchemeTextPaint = textPaint(0xFF111111);
    protected Paint mSchemePaint = fillPaint(0xFFEFEFEF);

    private final List<Calendar> items = new ArrayList<>();
    private Calendar selected;
    private CalendarView parent;

    public MonthView(Context context) {
        super(context);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics());
        for (Paint paint : new Paint[]{mCurMonthTextPaint, mOtherMonthTextPaint, mCurDayTextPaint,
                mSelectTextPaint, mSchemeTextPaint}) {
            paint.setTextSize(textSize);
        }
    }

    /** Runs before drawing, once mItemWidth and mItemHeight are set. */
    protected void onPreviewHook() {
    }

    /**
     * Draws the selection of a day. Returns whether the scheme should be drawn as well when the
     * day has one.
     */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    /** Draws the scheme mark of a day. */
    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    /** Draws the day's text. */
    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y,
                                       boolean hasScheme, boolean isSelected);

    void bind(CalendarView parent, List<Calendar> days, Calendar selected) {
        this.parent = parent;
        items.clear();
        items.addAll(days);
        this.selected = selected;
        invalidate();
    }

    List<Calendar> getItems() {
        return items;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = parent == null ? ROWS * defaultItemHeight() : ROWS * parent.getItemHeight();
        setMeasuredDimension(width, height);
    }

    private int defaultItemHeight() {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                getResources().getDisplayMetrics());
    }

    private void computeSizes() {
        mItemWidth = Math.max(1, (getWidth() - getPaddingLeft() - getPaddingRight()) / COLUMNS);
        mItemHeight = Math.max(1, getHeight() / ROWS);
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - metrics.descent + (metrics.bottom - metrics.top) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        computeSizes();
        onPreviewHook();
        for (int i = 0; i < items.size() && i < ROWS * COLUMNS; i++) {
            Calendar day = items.get(i);
            int x = getPaddingLeft() + (i % COLUMNS) * mItemWidth;
            int y = (i / COLUMNS) * mItemHeight;
            boolean isSelected = day.equals(selected);
            boolean hasScheme = day.hasScheme();
            if (hasScheme) {
                boolean drawScheme = true;
                if (isSelected) {
                    drawScheme = onDrawSelected(canvas, day, x, y, true);
                }
                if (drawScheme) {
                    onDrawScheme(canvas, day, x, y);
                }
            } else if (isSelected) {
                onDrawSelected(canvas, day, x, y, false);
            }
            onDrawText(canvas, day, x, y, hasScheme, isSelected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && parent != null && !items.isEmpty()) {
            computeSizes();
            int column = (int) ((event.getX() - getPaddingLeft()) / mItemWidth);
            int row = (int) (event.getY() / mItemHeight);
            int index = row * COLUMNS + column;
            if (column >= 0 && column < COLUMNS && row >= 0 && index < items.size()) {
                performClick();
                parent.onDayClicked(items.get(index));
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private static Paint textPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    private static Paint fillPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        return paint;
    }
}
