// Stand-in for Android-PickerView (Bigkoo) written for this project: the options callback.
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Called on confirm with the chosen index of each level (0 for a level without data). */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
