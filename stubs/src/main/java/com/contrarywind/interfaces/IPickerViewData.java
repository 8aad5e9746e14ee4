// Stand-in for Android-PickerView (Bigkoo / contrarywind) written for this project: the item
// interface this app's area entities implement.
package com.contrarywind.interfaces;

/** An option item; the picker shows {@link #getPickerViewText()}. */
public interface IPickerViewData {
    String getPickerViewText();
}
