// Stand-in for the 53kf web chat SDK written for this project: its document renderer (a plain view;
// the preview opens the file in another app).
package com.example.weblibrary.View;

import android.content.Context;
import android.widget.FrameLayout;

public class SuperFileView2 extends FrameLayout {
    public SuperFileView2(Context context) {
        super(context);
    }

    public void onStopDisplay() {
    }
}
