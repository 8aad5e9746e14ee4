// Stand-in for SmartRefreshLayout 1.x (scwang90) written for this project: the 1.x ClassicsFooter
// name, handed on to the served 2.x footer (io.github.scwang90:refresh-footer-classics).
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;

/** The classic "pull up to load more" footer; all drawing and setters come from the 2.x footer. */
public class ClassicsFooter extends com.scwang.smart.refresh.footer.ClassicsFooter {

    public ClassicsFooter(Context context) {
        super(context);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
