// Stand-in for SmartRefreshLayout 1.x (scwang90) written for this project: the 1.x load-more
// listener, adapted to the served 2.x kernel's listener type.
package com.scwang.smartrefresh.layout.listener;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Called when the user pulls up to load more. It is also a 2.x listener, so the 2.x kernel can
 * call it directly; the 2.x call is forwarded to the 1.x method.
 */
public interface OnLoadMoreListener extends com.scwang.smart.refresh.layout.listener.OnLoadMoreListener {

    void onLoadMore(@NonNull RefreshLayout refreshLayout);

    @Override
    default void onLoadMore(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        onLoadMore(SmartRefreshLayout.asV1(refreshLayout));
    }
}
