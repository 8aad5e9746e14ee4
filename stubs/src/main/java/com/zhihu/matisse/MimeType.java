// Stand-in for Matisse (zhihu) written for this project: the MIME types this app asks for.
package com.zhihu.matisse;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/** Image types the picker can be limited to. */
public enum MimeType {
    JPEG("image/jpeg"),
    PNG("image/png");

    private final String mimeTypeName;

    MimeType(String mimeTypeName) {
        this.mimeTypeName = mimeTypeName;
    }

    /** The MIME type string, e.g. "image/png". */
    @Override
    public String toString() {
        return mimeTypeName;
    }

    public static Set<MimeType> of(MimeType type, MimeType... rest) {
        // The set is read-only here, while Matisse's of returns the EnumSet itself.
        Set<MimeType> set = EnumSet.of(type, rest);
        return Collections.unmodifiableSet(set);
    }
}
