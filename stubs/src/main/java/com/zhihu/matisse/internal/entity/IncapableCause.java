// Stand-in for Matisse (zhihu) written for this project: why a picked item was refused.
package com.zhihu.matisse.internal.entity;

/** The reason a {@link com.zhihu.matisse.filter.Filter} refused an item. */
public class IncapableCause {

    private final int form;
    private final String message;

    /** form: how the reason would be shown (0 = toast); message: the text. */
    public IncapableCause(int form, String message) {
        this.form = form;
        this.message = message;
    }

    public int getForm() {
        return form;
    }

    public String getMessage() {
        return message;
    }
}
