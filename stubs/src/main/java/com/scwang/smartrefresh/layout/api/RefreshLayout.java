// Stand-in for SmartRefreshLayout 1.x (scwang90) written for this project: the 1.x RefreshLayout
// type, handed on to the served 2.x kernel (com.scwang.smart.refresh.layout.api.RefreshLayout).
package com.scwang.smartrefresh.layout.api;

/**
 * The 1.x refresh-layout type that the app's listeners receive. Every operation
 * (finishRefresh, finishLoadMore, setEnableLoadMore, ...) comes from the 2.x interface.
 */
public interface RefreshLayout extends com.scwang.smart.refresh.layout.api.RefreshLayout {
}
