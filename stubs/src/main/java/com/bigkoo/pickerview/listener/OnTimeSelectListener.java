// Stand-in for Android-PickerView (Bigkoo) written for this project: the date callback.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/** Called on confirm with the chosen date. */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
