// Stand-in for Matisse (zhihu) written for this project: one picked media item.
package com.zhihu.matisse.internal.entity;

import android.net.Uri;

/** A picked item: its content uri and MIME type (null when unknown). */
public class Item {

    public final Uri contentUri;
    public final String mimeType;

    public Item(Uri contentUri, String mimeType) {
        this.contentUri = contentUri;
        this.mimeType = mimeType;
    }
}
