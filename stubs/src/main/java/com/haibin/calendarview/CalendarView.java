// Stand-in for CalendarView (huanghaibin_dev) written for this project: a one-month calendar
// with the calls this app makes (month view class, schemes, paging, intercepting clicks).
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one month (starting with the current one) through a {@link MonthView} subclass set with
 * {@link #setMonthView(Class)}. Scheme days added with {@link #addSchemeDate(Calendar)} get their
 * scheme drawn. Tapping a day selects it, unless the intercept listener intercepts that day: then
 * it is told about the click and nothing is selected. {@link #scrollToPre()} and
 * {@link #scrollToNext()} page by one month.
 */
public class CalendarView extends FrameLayout {

    /** Lets the app refuse days: an intercepted day cannot be selected. */
    public interface OnCalendarInterceptListener {
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    private final Map<Integer, Calendar> schemes = new HashMap<>();
    private int year;
    private int month;
    private Calendar selected;
    private MonthView monthView;
    private OnCalendarInterceptListener interceptListener;
    private final int itemHeight;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                context.getResources().getDisplayMetrics());
        java.util.Calendar now = java.util.Calendar.getInstance();
        year = now.get(java.util.Calendar.YEAR);
        month = now.get(java.util.Calendar.MONTH) + 1;
    }

    /** The MonthView subclass that draws the month; it needs a (Context) constructor. */
    public void setMonthView(Class<?> monthViewClass) {
        MonthView view;
        try {
            view = (MonthView) monthViewClass.getConstructor(Context.class).newInstance(getContext());
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException("Not a MonthView with a (Context) constructor: " + monthViewClass, e);
        }
        if (monthView != null) {
            removeView(monthView);
        }
        monthView = view;
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        rebind();
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        this.interceptListener = listener;
    }

    /** Marks a day with its scheme (replacing an earlier mark of the same day). */
    public void addSchemeDate(Calendar calendar) {
        if (calendar == null || !calendar.hasScheme()) {
            return;
        }
        schemes.put(calendar.key(), calendar);
        rebind();
    }

    /** Shows the month before. */
    public void scrollToPre() {
        // Unlike CalendarView, which stops paging at its min/max year range, this stub pages back
        // without limit.
        if (--month < 1) {
            month = 12;
            year--;
        }
        rebind();
    }

    /** Shows the month after. */
    public void scrollToNext() {
        // Pages forward without limit, unlike CalendarView, which stops at its max year.
        if (++month > 12) {
            month = 1;
            year++;
        }
        rebind();
    }

    int getItemHeight() {
        return itemHeight;
    }

    void onDayClicked(Calendar day) {
        if (interceptListener != null && interceptListener.onCalendarIntercept(day)) {
            interceptListener.onCalendarInterceptClick(day, true);
            return;
        }
        selected = day;
        rebind();
    }

    /** The 42 days shown for the current month, with today, month and scheme flags set. */
    List<Calendar> buildDays() {
        java.util.Calendar today = java.util.Calendar.getInstance();
        int todayKey = today.get(java.util.Calendar.YEAR) * 10000
                + (today.get(java.util.Calendar.MONTH) + 1) * 100 + today.get(java.util.Calendar.DAY_OF_MONTH);
        java.util.Calendar cursor = java.util.Calendar.getInstance();
        cursor.clear();
        cursor.set(year, month - 1, 1);
        int lead = cursor.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
        cursor.add(java.util.Calendar.DAY_OF_MONTH, -lead);
        List<Calendar> days = new ArrayList<>(MonthView.ROWS * MonthView.COLUMNS);
        for (int i = 0; i < MonthView.ROWS * MonthView.COLUMNS; i++) {
            Calendar day = new Calendar();
            day.setYear(cursor.get(java.util.Calendar.YEAR));
            day.setMonth(cursor.get(java.util.Calendar.MONTH) + 1);
            day.setDay(cursor.get(java.util.Calendar.DAY_OF_MONTH));
            day.setCurrentMonth(day.getYear() == year && day.getMonth() == month);
            day.setCurrentDay(day.key() == todayKey);
            Calendar scheme = schemes.get(day.key());
            if (scheme != null) {
                day.setScheme(scheme.getScheme());
            }
            days.add(day);
            cursor.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    private void rebind() {
        if (monthView != null) {
            monthView.bind(this, buildDays(), selected);
            monthView.requestLayout();
        }
    }
}
