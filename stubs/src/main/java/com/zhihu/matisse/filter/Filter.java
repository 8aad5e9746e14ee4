// Stand-in for Matisse (zhihu) written for this project: the filter base class this app extends.
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.util.Set;

/**
 * Decides whether an item may be picked. The stand-in hands picking to the system picker, which
 * cannot ask a filter, so filters added with {@code SelectionCreator.addFilter} are kept with the
 * request but not applied.
 */
public abstract class Filter {

    /** The types this filter applies to. */
    protected abstract Set<MimeType> constraintTypes();

    /** Returns null to accept the item, or why it cannot be used. */
    public abstract IncapableCause filter(Context context, Item item);
}
