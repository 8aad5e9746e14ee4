// Stand-in for SmartRefreshLayout 1.x (scwang90) written for this project: the 1.x ClassicsHeader
// name, handed on to the served 2.x header (io.github.scwang90:refresh-header-classics).
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;

/** The classic "pull down to refresh" header; all drawing and setters come from the 2.x header. */
public class ClassicsHeader extends com.scwang.smart.refresh.header.ClassicsHeader {

    public ClassicsHeader(Context context) {
        super(context);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
