// Stand-in for SmartRefreshLayout 1.x (scwang90) written for this project: only the members this
// app uses, handed on to the served 2.x kernel (io.github.scwang90:refresh-layout-kernel).
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshInitializer;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * The 1.x class name used in the app's layouts and code. All behaviour (pulling, header and
 * footer, finishRefresh, finishLoadMore, autoRefresh, the enable switches) is the 2.x kernel's;
 * this class only accepts the 1.x listener types.
 */
public class SmartRefreshLayout extends com.scwang.smart.refresh.layout.SmartRefreshLayout
        implements RefreshLayout {

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the pull-to-refresh callback (1.x listener type). */
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        return this;
    }

    /** Sets the pull-up load-more callback (1.x listener type). */
    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        super.setOnLoadMoreListener(listener);
        return this;
    }

    /** Same as the 2.x static; declared here so it is reachable through the 1.x class name. */
    public static void setDefaultRefreshInitializer(@NonNull DefaultRefreshInitializer initializer) {
        com.scwang.smart.refresh.layout.SmartRefreshLayout.setDefaultRefreshInitializer(initializer);
    }

    /** Same as the 2.x static; declared here so it is reachable through the 1.x class name. */
    public static void setDefaultRefreshHeaderCreator(@NonNull DefaultRefreshHeaderCreator creator) {
        com.scwang.smart.refresh.layout.SmartRefreshLayout.setDefaultRefreshHeaderCreator(creator);
    }

    /** Same as the 2.x static; declared here so it is reachable through the 1.x class name. */
    public static void setDefaultRefreshFooterCreator(@NonNull DefaultRefreshFooterCreator creator) {
        com.scwang.smart.refresh.layout.SmartRefreshLayout.setDefaultRefreshFooterCreator(creator);
    }

    /**
     * Gives a 1.x view of a 2.x layout: this class already is one; any other 2.x layout is
     * wrapped in a proxy that forwards every call to it.
     */
    public static RefreshLayout asV1(final com.scwang.smart.refresh.layout.api.RefreshLayout layout) {
        if (layout == null || layout instanceof RefreshLayout) {
            return (RefreshLayout) layout;
        }
        InvocationHandler forward = (proxy, method, args) -> {
            try {
                return method.invoke(layout, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        };
        return (RefreshLayout) Proxy.newProxyInstance(RefreshLayout.class.getClassLoader(),
                new Class<?>[]{RefreshLayout.class}, forward);
    }
}
