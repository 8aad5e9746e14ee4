// Stand-in for SmartRefreshLayout 1.x (scwang90) written for this project: the 1.x refresh
// listener, adapted to the served 2.x kernel's listener type.
package com.scwang.smartrefresh.layout.listener;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Called when the user pulls to refresh. It is also a 2.x listener, so the 2.x kernel can call it
 * directly; the 2.x call is forwarded to the 1.x method with the layout seen as a 1.x layout.
 */
public interface OnRefreshListener extends com.scwang.smart.refresh.layout.listener.OnRefreshListener {

    void onRefresh(@NonNull RefreshLayout refreshLayout);

    @Override
    default void onRefresh(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        onRefresh(SmartRefreshLayout.asV1(refreshLayout));
    }
}
